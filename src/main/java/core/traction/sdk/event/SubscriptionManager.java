package core.traction.sdk.event;

import com.bralatix.gwt.traction.client.Subscription;
import com.bralatix.gwt.traction.server.SubscribeServiceImpl;
import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.User;
import com.bralatix.sdk.iter.UserIterator;
import com.bralatix.sdk.util.log.Debug;

import core.traction.journal.atom.User_;

/**
 * Static helpers that keep subscriptions in step with mentions.
 */
public final class SubscriptionManager {
	//
	// Makes sure that users who are mentioned in a post are subscribed
	// to that post.
	//
	public static final void updateForMentions(Context ctx, TractionId id) {
		//
		// Find all the users mentioned by the given post or comment that is not
		// the author and subscribe them to the post (if they are not already
		// subscribed).
		//
		id = id.getOriginal();

		try {
			// The request is copied so that changing the volume leaves the context's default
			// request untouched.
			JournalRequest jrequest = ctx.getDefaultJournalRequest().copy();
			jrequest.setVolume('n');

			Entry entry = ctx.getJournal().getEntry(id, jrequest);
			User author = entry.getAuthor();

			// Mentions are read from the comment itself, but the subscription is made on its root
			// post.
			if (entry.isComment()) {
				id = entry.getCommentRoot().getEntry().getTractionId();
			}

			UserIterator mentioned = entry.getMentionedUsers().getAll();
			while (mentioned.hasNext()) {
				User user = mentioned.next();

				// The author is skipped even when they mention themselves.
				if (author.equals(user)) {
					continue;
				}

				subscribeIfNotSubscribed(ctx, user, id);
			}
		} catch (JournalException | AuthenticationException e) {
			Debug.logError(e, "Unexpected exception " + id + " to retrieve mentioned users");
		}
	}

	private static final void subscribeIfNotSubscribed(Context ctx, User user, TractionId id) {
		String fqidStr = String.valueOf(id.getFqid());

		for (Subscription s : SubscribeServiceImpl.getSubscriptions(ctx, user, 1, "fqid", String.valueOf(id.getFqid()), false)) {
			if (s.getSubject().equals(fqidStr) && s.getType() == 1) {
				//
				// This is a fqid subscription of this fqid.  We're already done.
				//
				return;
			}
		}

		//
		// The user is not subscribed.  Create a new subscription and store it.
		//
		Subscription toSet = getNewSubscription(user, id);

		// A failure to store is logged so that the remaining mentioned users are still processed.
		try {
			SubscribeServiceImpl.setSubscriptionForUser(ctx, user, toSet);
		} catch (RuntimeException e) {
			Debug.logError(e, "Failed to store subscription " + toSet);
		}
	}

	/**
	 * The cast assumes the engine's own user type. A ClassCastException here is not caught by
	 * updateForMentions.
	 */
	private static final Subscription getNewSubscription(User user, TractionId id) {
		return new Subscription(
				1,
				null,
				String.valueOf(id.getFqid()),
				((User_) user).getDefaultUserNotificationProfileName(),
				3,
				null);
	}
}
