package com.bralatix.sdk.feed.input;

import com.bralatix.sdk.TractionId;

/** An item of an external feed. */
public interface FeedEntry {
	String getTitle();

	String getLink();

	String getDescription();

	/** Whether the item was already posted to the journal. */
	boolean wasSubmitted();

	/** The entry the item was posted as, or null. */
	TractionId getPost();
}
