package tsi.render;

import com.bralatix.sdk.util.TextFormat;

import java.io.PrintWriter;

import org.apache.commons.lang3.StringEscapeUtils;

import tsi.entry;
import tsi.item;

/** A bare URL written in an item's text, shown as a link to itself. */
public class tokenURL extends ItemToken {
	private final String text;

	public tokenURL(String text) {
		this.text = text;
	}

	@Override
	public void render(TsiDbItemRenderer rend, entry msg, item it, PrintWriter out) {
		if (rend.getOutputTextFormat() == TextFormat.HTML) {
			String h = StringEscapeUtils.escapeHtml4(this.text);
			out.print("<a href=\"" + h + "\">" + h + "</a>");
		} else {
			out.print(this.text);
		}
	}

	public String getText() {
		return this.text;
	}
}
