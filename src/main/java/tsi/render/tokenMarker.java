package tsi.render;

import java.io.PrintWriter;

import tsi.entry;
import tsi.item;

/** A position marker in an item; it renders nothing. */
public class tokenMarker extends ItemToken {
	@Override
	public void render(TsiDbItemRenderer rend, entry msg, item it, PrintWriter out) {
	}

	@Override
	public boolean isEmpty() {
		return true;
	}
}
