package com.bralatix.sdk;

/**
 * A configured kind of browser or client, as told by its User-Agent header.
 */
public class UserAgent extends ConfiguredElement {
	public UserAgent(Configuration config) {
		super(config);
	}

	/** The skin that this kind of client always gets, or null. */
	public String getSkin() {
		return getConfiguration().getProperty("skin");
	}
}
