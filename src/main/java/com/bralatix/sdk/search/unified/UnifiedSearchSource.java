package com.bralatix.sdk.search.unified;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured source of search results of type T, named by its configuration. */
public abstract class UnifiedSearchSource<T> extends ConfiguredElement {
	protected UnifiedSearchSource(Configuration config) {
		super(config);
	}

	/** The results that answer the query, best score first. */
	public abstract ScoredResultIterator<UnifiedSearchResult<T>> find(UnifiedSearchQuery query);
}
