package tsi.render;

import java.io.IOException;
import java.io.PrintWriter;

import tsi.entry;
import tsi.item;

/** A token of an item's text, rendered for an entry by the entry's renderer. */
public abstract class ItemToken {
	public abstract void render(TsiDbItemRenderer rend, entry msg, item it, PrintWriter out) throws IOException;

	/** Whether the token shows nothing. */
	public boolean isEmpty() {
		return false;
	}

	public boolean isEmpty(TsiDbItemRenderer rend, entry msg, item it) {
		return isEmpty();
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	public int getApproximateByteSize() {
		return 16;
	}
}
