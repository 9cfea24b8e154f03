/*
 * Joins strings with a string or char separator, and checks that a required string is not blank.
 */
package com.bralatix.sdk.util;

import org.apache.commons.lang3.StringUtils;

/** String helpers. */
public final class StringUtil {
	private StringUtil() {
	}

	public static String join(Iterable<String> items, String separator) {
		return String.join(separator, items);
	}

	public static String join(Iterable<String> items, char separator) {
		return join(items, String.valueOf(separator));
	}

	/** Throws IllegalArgumentException, naming what, when s is blank. */
	public static String checkNotBlankX(String s, String what) {
		// Blank, as StringUtils defines it, means null, empty or only white space, so "  " throws
		// as well.
		if (StringUtils.isBlank(s)) {
			throw new IllegalArgumentException("The " + what + " must not be blank.");
		}
		return s;
	}
}
