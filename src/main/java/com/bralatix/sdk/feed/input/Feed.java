package com.bralatix.sdk.feed.input;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** An external RSS or Atom feed the server reads. Empty strings stand for what the feed lacks. */
public interface Feed extends Comparable<Feed> {
	/** By title, ignoring case, then by id. */
	Comparator<Feed> DEFAULT_COMPARATOR = Comparator.comparing(Feed::getTitle, String.CASE_INSENSITIVE_ORDER).thenComparing(Feed::getId);

	String getId();

	/** The feed's URL; only server admins and the server itself see it, others get null. */
	String getUrl();

	String getTitle();

	String getLink();

	String getDescription();

	String getCopyright();

	String getPublisher();

	boolean hasImage();

	FeedImage getImage();

	List<? extends FeedEntry> getEntries();

	/** When the feed was last read, or null. */
	Date getLastUpdate();

	/** Why the last read failed, or null. */
	String getLastError();
}
