package com.bralatix.sdk;

/** Gives the initial content of a new entry, for the instant publisher or for the browser's editor. */
public interface ContentRenderer {
	String getContentForInstantPublisher();

	String getContentForBrowser();
}
