package com.bralatix.sdk.token;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.props.SimpleProperties;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A configured set of renderers for the tokens of entry text.
 */
public class TokenRendererSet extends ConfiguredElement {
	/** Wiki links as links to their page (class "wikilink" or "newwikilink"), or as the label (else the page name) alone when the page can't be seen. */
	private static final TokenRenderer WIKI_LINK = (token, context, out) -> {
		WikiLinkToken w = (WikiLinkToken) token;
		String url = w.getURL();
		String label = StringEscapeUtils.escapeHtml4(w.getLabel() != null ? w.getLabel() : w.getWikiLink().pageName());
		out.append(url == null ? label : "<a href=\"" + StringEscapeUtils.escapeHtml4(url) + "\" class=\"" + w.getClassName() + "\">" + label + "</a>");
	};

	/** Wiki links as they are typed, for editing. */
	private static final TokenRenderer WIKI_LINK_EDIT = (token, context, out) -> ((WikiLinkToken) token).printRapidSelectorFormat(context, out);

	public TokenRendererSet(Configuration config) {
		super(config);
	}

	/** Whether the set renders entry text for editing (property "edit"). */
	public boolean isForEdit() {
		return SimpleProperties.loadBoolean(getConfiguration(), "edit", false);
	}

	public TokenRenderer getWikiLinkRenderer() {
		return isForEdit() ? WIKI_LINK_EDIT : WIKI_LINK;
	}
}
