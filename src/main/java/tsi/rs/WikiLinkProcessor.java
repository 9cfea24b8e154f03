package tsi.rs;

import com.bralatix.sdk.token.WikiLink;

import core.traction.journal.atom.PageName_;

import java.io.IOException;
import java.util.Map;

/** Wiki links ({@code [[project:page]]}) in rapid-selector text. */
public final class WikiLinkProcessor {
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
}
