package core.traction.sdk.security;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.TractionSecurityManager;

/** A permission test on a user's rights that throws when they fall short. */
@FunctionalInterface
public interface InternalPermissionCheck {
	void checkX(TractionSecurityManager security) throws AuthenticationException;
}
