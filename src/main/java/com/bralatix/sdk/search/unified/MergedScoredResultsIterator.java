/*
 * Merges iterators by picking, on every call, the one whose next result scores highest. Each input
 * must itself be in descending order for the merge to stay ordered.
 */
package com.bralatix.sdk.search.unified;

import java.util.List;
import java.util.NoSuchElementException;

/** Several scored iterators merged into one, best score first; on a tie the earlier iterator wins. */
public final class MergedScoredResultsIterator<T> implements ScoredResultIterator<T> {
	private final List<ScoredResultIterator<T>> iterators;

	public MergedScoredResultsIterator(List<ScoredResultIterator<T>> iterators) {
		this.iterators = iterators;
	}

	private ScoredResultIterator<T> best() {
		// reduce keeps a unless b scores strictly higher, so ties go to the iterator listed
		// earlier. Each hasNext, next and peekScore call rescans every iterator.
		return this.iterators.stream().filter(ScoredResultIterator::hasNext)
				.reduce((a, b) -> b.peekScore() > a.peekScore() ? b : a).orElse(null);
	}

	@Override
	public boolean hasNext() {
		return best() != null;
	}

	@Override
	public T next() {
		ScoredResultIterator<T> best = best();
		if (best == null) {
			throw new NoSuchElementException();
		}
		return best.next();
	}

	@Override
	public double peekScore() {
		// best() is null once all iterators are exhausted, so hasNext must be checked first.
		return best().peekScore();
	}
}
