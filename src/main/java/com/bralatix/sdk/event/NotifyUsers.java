package com.bralatix.sdk.event;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.User;

import java.util.Set;

/** Chooses the users that a listener notifies of an event. */
public abstract class NotifyUsers extends ConfiguredElement {
	protected NotifyUsers(Configuration config) {
		super(config);
	}

	public abstract void addUsersToNotify(Context activator, EventContext event, Set<User> recipients);

	/** Who would be notified, for display. */
	public abstract String getUsersDisplay();
}
