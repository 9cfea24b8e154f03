package com.bralatix.gwt.traction.server;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.search.unified.UnifiedSearchQuery;
import com.bralatix.sdk.search.unified.UnifiedSearchResult;

import java.util.Iterator;
import java.util.function.Function;

/** A search for the client: its query, its parameters, and its matches of S shown as T. */
public interface GwtUnifiedSearch<S, T, Q, O> {
	UnifiedSearchQuery getQuery();

	Function<? super UnifiedSearchResult<? extends S>, ? extends T> getResultToGwtObject(Context context);

	Q getOriginalParameters();

	Iterator<T> allMatches();
}
