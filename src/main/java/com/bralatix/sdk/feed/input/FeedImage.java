package com.bralatix.sdk.feed.input;

/** The image of a feed; the HTML forms are ready to put into a page. */
public interface FeedImage {
	String getTitle();

	String getSrc();

	String getLink();

	int getWidth();

	int getHeight();

	String getWidthHTML();

	String getHeightHTML();

	String getHTML();
}
