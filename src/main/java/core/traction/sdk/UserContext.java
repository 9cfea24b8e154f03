package core.traction.sdk;

import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.User;

/** A user and the rights it acts with. */
public interface UserContext {
	TractionSecurityManager getSecurityManager();

	User getUser();
}
