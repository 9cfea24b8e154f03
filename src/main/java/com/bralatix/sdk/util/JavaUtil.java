package com.bralatix.sdk.util;

/** Estimates of the memory Java objects take. */
public final class JavaUtil {
	private JavaUtil() {
	}

	/** The bytes a string takes in memory (object, array and two bytes a char); 0 for null. */
	public static int getApproximateInternalByteSize(String s) {
		return s == null ? 0 : 40 + 2 * s.length();
	}
}
