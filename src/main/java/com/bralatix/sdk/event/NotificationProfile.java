package com.bralatix.sdk.event;

/** A named way a user is notified of the events of a subscription. */
public final class NotificationProfile {
	private final String name;

	public NotificationProfile(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
