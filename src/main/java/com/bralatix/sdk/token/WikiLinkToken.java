package com.bralatix.sdk.token;

import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionUrlGenerator;

/** A token that links to a named page. */
public interface WikiLinkToken extends Token {
	String getName();

	String getProperty(String name);

	String getClassName();

	String getURL();

	String getURL(TractionUrlGenerator urlgen);

	String getLabel();

	Project getProject();

	boolean isProjectImplied();

	WikiLink getWikiLink();

	/** Prints the link as it is typed when editing; true when it printed. */
	boolean printRapidSelectorFormat(TokenContext tokenContext, Appendable out);

	String getRapidSelectorFormatNoText(TokenContext tokenContext);
}
