package tsi.render;

import java.io.PrintWriter;

import tsi.entry;
import tsi.item;

/** An HTML tag of an item, such as {@code <H4>}; it has no content of its own. */
public class tokenTag extends ItemToken {
	private final String text;

	public tokenTag(String text) {
		this.text = text;
	}

	@Override
	public void render(TsiDbItemRenderer rend, entry msg, item it, PrintWriter out) {
		out.print(this.text);
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	public String getText() {
		return this.text;
	}
}
