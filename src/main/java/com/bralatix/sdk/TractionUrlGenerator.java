package com.bralatix.sdk;

/**
 * Makes the server's URLs.
 */
public class TractionUrlGenerator {
	/** The path of the server's request handler for requests that only read. */
	public static String getReadOnlyFormAction() {
		return "/traction";
	}
}
