package tsi.search;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.search.SearchEngine;

/** The search engine of the journal's own entries: its documents are the entries, named by their FQIDs. */
public final class EntriesSearchEngine extends ConfiguredElement implements SearchEngine {
	public EntriesSearchEngine(Configuration config) {
		super(config);
	}
}
