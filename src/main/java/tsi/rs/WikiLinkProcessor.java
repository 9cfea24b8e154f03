package tsi.rs;

import com.bralatix.sdk.token.WikiLink;

import core.traction.Engine;
import core.traction.journal.atom.PageName_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tsi.render.ItemToken;
import tsi.render.tokenText;
import tsi.render.tokenWikiLink;

/** Wiki links ({@code [[project:page]]}) in rapid-selector text. */
public final class WikiLinkProcessor {
	private static final Pattern WIKI_LINK = Pattern.compile("\\[\\[(?:([^\\]:]*):)?([^\\]]+)\\]\\]");

	private WikiLinkProcessor() {
	}

	/** Prints the link as typed (url, e.g. "project:page"), with the page's current name when it has one. */
	public static void printWikiLinkRsFormat(Appendable out, String url, PageName_ name) throws IOException {
		String current = name.getCurrentName();
		out.append("[[").append(url.substring(0, url.lastIndexOf(':') + 1)).append(current != null ? current : name.getName()).append("]]");
	}

	/** The link to pageName in projectName (null: implied, "*": none), labelled by the property "label" if set. */
	public static WikiLink getWikiLink(String pageName, String projectName, Map<String, String> properties) {
		return new WikiLink(pageName, projectName, properties.get("label"));
	}

	/** The tokens of an item's text: its text, and a wiki link for each [[project:page]] or [[page]] (the project implied: projid). */
	public static List<ItemToken> tokenize(String text, short projid) {
		List<ItemToken> tokens = new ArrayList<>();
		Matcher m = WIKI_LINK.matcher(text);
		int at = 0;
		while (m.find()) {
			tokens.add(new tokenText(text.substring(at, m.start())));
			boolean implied = m.group(1) == null;
			short p = implied ? projid : (short) Engine.atoms.getProjectFromIdOrName(m.group(1)).getId();
			tokens.add(new tokenWikiLink(text.substring(m.start() + 2, m.end() - 2), m.group(2), false, p, 0, implied, Map.of()));
			at = m.end();
		}
		tokens.add(new tokenText(text.substring(at)));
		return tokens;
	}
}
