/*
 * Walks a list by index and does no sorting, so the caller must supply the results already in
 * descending score order.
 */
package com.bralatix.sdk.search.unified;

import java.util.List;

/** The results of a list sorted by descending score. */
public final class ListScoredResultIterator<T> implements ScoredResultIterator<UnifiedSearchResult<T>> {
	private final List<UnifiedSearchResult<T>> results;
	private int at;

	public ListScoredResultIterator(List<UnifiedSearchResult<T>> results) {
		this.results = results;
	}

	@Override
	public boolean hasNext() {
		return this.at < this.results.size();
	}

	@Override
	public UnifiedSearchResult<T> next() {
		return this.results.get(this.at++);
	}

	@Override
	public double peekScore() {
		// Reads without advancing; past the end, List.get throws IndexOutOfBoundsException.
		return this.results.get(this.at).getScore();
	}
}
