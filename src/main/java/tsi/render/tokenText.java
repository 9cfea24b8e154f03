/*
 * Holds item text already in output form and prints it unchanged, with no escaping.
 */
package tsi.render;

import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

import tsi.entry;
import tsi.item;

/** Text of an item, already in the output format. */
public class tokenText extends ItemToken {
	private final String text;

	public tokenText(String text) {
		this.text = text;
	}

	@Override
	public void render(TsiDbItemRenderer rend, entry msg, item it, PrintWriter out) {
		out.print(this.text);
	}

	@Override
	public boolean isEmpty() {
		// Whitespace-only text counts as empty, as does "".
		return StringUtils.isBlank(this.text);
	}

	public int getOriginalLength() {
		return this.text.length();
	}

	@Override
	public int getApproximateByteSize() {
		// A fixed 16 plus two bytes per char, so 10 chars estimate 36.
		return 16 + 2 * this.text.length();
	}
}
