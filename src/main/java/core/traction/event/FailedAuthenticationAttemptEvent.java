package core.traction.event;

import core.traction.journal.atom.User_;

/** A failed sign-in of a user, with the count of consecutive failures, posted on Engine.events. */
public final class FailedAuthenticationAttemptEvent {
	private final User_ user;
	private final int attemptCount;

	public FailedAuthenticationAttemptEvent(User_ user, int attemptCount) {
		this.user = user;
		this.attemptCount = attemptCount;
	}

	public User_ getUser() {
		return this.user;
	}

	public int getAttemptCount() {
		return this.attemptCount;
	}
}
