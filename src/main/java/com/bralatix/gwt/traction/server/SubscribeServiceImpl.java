package com.bralatix.gwt.traction.server;

import com.bralatix.gwt.traction.client.Subscription;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.User;
import com.bralatix.sdk.gwt.TractionServiceServlet;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The GWT RPC service of the users' subscriptions, kept while the server runs. */
public final class SubscribeServiceImpl extends TractionServiceServlet {
	private static final Map<Integer, List<Subscription>> USER2SUBSCRIPTIONS = new ConcurrentHashMap<>();

	public SubscribeServiceImpl(Configuration config) {
		super(config);
	}

	/** The user's subscriptions of the type to the subject (kind names what the subject is). */
	public static List<Subscription> getSubscriptions(Context ctx, User user, int type, String kind, String subject,
			boolean inherited) {
		return USER2SUBSCRIPTIONS.getOrDefault(user.getId(), List.of()).stream()
				.filter(s -> s.getType() == type && s.getSubject().equals(subject)).toList();
	}

	public static void setSubscriptionForUser(Context ctx, User user, Subscription subscription) {
		USER2SUBSCRIPTIONS.computeIfAbsent(user.getId(), id -> new CopyOnWriteArrayList<>()).add(subscription);
	}
}
