/*
 * Holds the user's settings and builds publisher client settings from them.
 */
package com.bralatix.sdk;

import com.bralatix.sdk.edit.PublisherClientSettings;
import com.bralatix.sdk.props.GetProperty;

/** The signed-in user's own settings. */
public class Personal {
	private final GetProperty settings;

	public Personal(GetProperty settings) {
		this.settings = settings;
	}

	/**
	 * Makes a new object on every call, over the same settings.
	 */
	public PublisherClientSettings getPublisherClientSettings() {
		return new PublisherClientSettings(settings);
	}
}
