package com.bralatix.sdk.event;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.User;
import com.bralatix.sdk.i18n;

import java.util.Set;

/** Notifies the author of the event, or the user who caused it when the event has no author. */
public class NotifyAuthorUser extends NotifyUsers {
	public static void addAuthorUserToNotify(Context activator, EventContext event, Set<User> recipients) {
		User author = event.getAuthorUser();
		recipients.add(author != null ? author : activator.getUser());
	}

	public NotifyAuthorUser(Configuration config) {
		super(config);
	}

	@Override
	public void addUsersToNotify(Context activator, EventContext event, Set<User> recipients) {
		addAuthorUserToNotify(activator, event, recipients);
	}

	@Override
	public String getUsersDisplay() {
		return "(" + i18n.core("document_author_label") + ")";
	}
}
