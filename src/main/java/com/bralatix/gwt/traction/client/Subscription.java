/*
 * Holds one subscription as an immutable value: the constructor sets all six fields once, and only
 * type and subject can be read back, which is what SubscribeServiceImpl.getSubscriptions matches
 * on, while toString shows every field.
 */
package com.bralatix.gwt.traction.client;

/** A user's subscription: its type (1: to an entry by FQID), subject and notification profile. */
public final class Subscription {
	private final int type;
	private final String kind;
	private final String subject;
	private final String profileName;
	private final int status;
	private final String title;

	public Subscription(int type, String kind, String subject, String profileName, int status, String title) {
		this.type = type;
		this.kind = kind;
		this.subject = subject;
		this.profileName = profileName;
		this.status = status;
		this.title = title;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Compared with equals against the requested subject, so a subscription matches only on
	 * exactly equal text.
	 */
	public String getSubject() {
		return this.subject;
	}

	@Override
	public String toString() {
		return "Subscription[type=" + this.type + ", kind=" + this.kind + ", subject=" + this.subject + ", profile="
				+ this.profileName + ", status=" + this.status + ", title=" + this.title + "]";
	}
}
