package com.bralatix.sdk.util;

import java.util.List;

/** Splits lists typed by users. */
public final class StringSplitUtil {
	private StringSplitUtil() {
	}

	/** Adds the parts of s separated by commas, spaces or semicolons; double-quoted parts (with their separators) are skipped. */
	public static void parseCommaSpaceSemicolonSeperatedListSkippingQuoted(String s, List<String> out) {
		if (s == null) {
			return;
		}
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : ',';
			if (c == '"') {
				quoted = !quoted;
				part.setLength(0);
			} else if (quoted) {
				continue;
			} else if (c == ',' || c == ' ' || c == ';') {
				if (part.length() > 0) {
					out.add(part.toString());
					part.setLength(0);
				}
			} else {
				part.append(c);
			}
		}
	}
}
