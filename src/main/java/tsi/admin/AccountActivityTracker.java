package tsi.admin;

import com.bralatix.sdk.User;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** When each user of the journal was last active. */
public final class AccountActivityTracker {
	private final Map<Integer, Date> lastActive = new ConcurrentHashMap<>();

	public void updateLastActive(User user, Date date) {
		this.lastActive.put(user.getId(), date);
	}
}
