package com.bralatix.sdk.util;

/** Readable forms of durations. */
public final class DurationFormats {
	private DurationFormats() {
	}

	/** For example 90061000 gives "1d 1h 1m 1s" and 250 gives "250ms". */
	public static String getFormattedDuration(long millis) {
		if (millis < 1000) {
			return millis + "ms";
		}
		StringBuilder b = new StringBuilder();
		long s = millis / 1000;
		append(b, s / 86400, "d");
		append(b, s / 3600 % 24, "h");
		append(b, s / 60 % 60, "m");
		append(b, s % 60, "s");
		return b.toString();
	}

	private static void append(StringBuilder b, long n, String unit) {
		if (n > 0) {
			b.append(b.length() > 0 ? " " : "").append(n).append(unit);
		}
	}
}
