package com.bralatix.search.shared.tag;

import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.search.SearchEngine;

/** The search engine that search tags use, held in the scope. */
public final class SearchEngineTag {
	private SearchEngineTag() {
	}

	/** An engine and whether it was chosen explicitly (by attribute or URL) rather than by default. */
	public record SelectedSearchEngine(SearchEngine getEngine, boolean isExplicit) {
	}

	public static void setCurrentSelectedSearchEngine(Scope scope, SelectedSearchEngine engine) {
		scope.setCurrent(SelectedSearchEngine.class, engine);
	}
}
