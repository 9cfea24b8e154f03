package tsi.sdk;

import core.traction.sdk.EntryResult;
import core.traction.sdk.iter.EntryResultIterator;

/** Turns a request's raw results into results limited to the request's projects. */
public final class TsiDbSearchResultsBuilder {
	private TsiDbSearchResultsBuilder() {
	}

	public static <R extends EntryResult> TsiDbFilteredEntryResults<R> getFilteredResults(TsiDbEntriesRequest<R> req,
			EntryResultIterator<R> results) {
		return new TsiDbFilteredEntryResults<>(req, results, true);
	}
}
