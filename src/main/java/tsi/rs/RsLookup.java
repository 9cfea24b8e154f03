package tsi.rs;

import java.util.ArrayList;
import java.util.List;

/** Splitting of rapid-selector text. */
public final class RsLookup {
	private RsLookup() {
	}

	/**
	 * The whitespace-separated tokens of text (double quotes keep whitespace in a token), followed by
	 * the unfinished rest: "" unless a quote is left open.
	 */
	public static String[] tokenize(String text) {
		List<String> parts = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (char c : text.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (!quoted && Character.isWhitespace(c)) {
				if (cur.length() > 0) {
					parts.add(cur.toString());
					cur.setLength(0);
				}
			} else {
				cur.append(c);
			}
		}
		if (!quoted && cur.length() > 0) {
			parts.add(cur.toString());
			cur.setLength(0);
		}
		parts.add(cur.toString());
		return parts.toArray(new String[0]);
	}
}
