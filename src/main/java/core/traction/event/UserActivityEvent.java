package core.traction.event;

import core.traction.journal.atom.User_;

import java.util.Date;

/** A user was active at a time, posted on Engine.events. */
public final class UserActivityEvent {
	private final User_ user;
	private final Date date;

	public UserActivityEvent(User_ user, Date date) {
		this.user = user;
		this.date = date;
	}

	public User_ getUser() {
		return this.user;
	}

	public Date getDate() {
		return this.date;
	}
}
