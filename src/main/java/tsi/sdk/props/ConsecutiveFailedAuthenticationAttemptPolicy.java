package tsi.sdk.props;

/** What the server does after a number of consecutive failed sign-ins of a user. */
public final class ConsecutiveFailedAuthenticationAttemptPolicy {
	/** The action taken at the trigger number. */
	public enum Action {
		LOG_ONLY, PREVENT_FURTHER_ATTEMPTS, DEACTIVATE_ACCOUNT
	}

	private final boolean enabled;
	private final int trigger;
	private final Action action;

	public ConsecutiveFailedAuthenticationAttemptPolicy(boolean enabled, int trigger, Action action) {
		this.enabled = enabled;
		this.trigger = trigger;
		this.action = action;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int getConsecutiveFailedAuthenticationAttemptTriggerNumber() {
		return this.trigger;
	}

	public Action getAction() {
		return this.action;
	}
}
