package com.bralatix.sdk.search.unified;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.props.GetProperty;

/** A search for one or more sources: its text, its context and, as properties named SOURCE_NAME, each source's filters. */
public interface UnifiedSearchQuery extends GetProperty {
	Context getContext();

	/** The words to look for; null or blank for none. */
	String getSearchText();

	int getMaxResults();
}
