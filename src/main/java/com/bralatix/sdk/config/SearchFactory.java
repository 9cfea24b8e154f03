/*
 * Interface giving search engines by name, and unified search sources by name, by type, or as the
 * two sources over entries.
 */
package com.bralatix.sdk.config;

import com.bralatix.sdk.Entry;
import com.bralatix.sdk.search.SearchEngine;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;

import java.util.SequencedSet;
import java.util.Set;

/** The configured search engines and unified search sources. */
public interface SearchFactory {
	SearchEngine getSearchEngine(String name);

	/**
	 * Returns a SequencedSet, so the sources come back in a defined order.
	 */
	SequencedSet<? extends UnifiedSearchSource<?>> getUnifiedSearchSources(Set<String> names);

	<X> UnifiedSearchSource<? extends X> getUnifiedSearchSource(Class<X> type, String name);

	UnifiedSearchSource<? extends Entry> getEntriesSearchSource();

	UnifiedSearchSource<? extends Entry> getNamedEntriesSearchSource();
}
