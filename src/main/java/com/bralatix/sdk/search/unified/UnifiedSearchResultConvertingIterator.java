/*
 * Wraps another scored iterator and converts each result lazily as next reaches it. hasNext and
 * peekScore pass straight through, so scores and order are unchanged.
 */
package com.bralatix.sdk.search.unified;

import com.google.common.collect.Iterators;

import java.util.function.Function;

/** The results of another scored iterator after offset, each converted when reached; scores stay. */
public final class UnifiedSearchResultConvertingIterator<S, T> implements ScoredResultIterator<T> {
	private final ScoredResultIterator<? extends S> from;
	private final Function<? super S, ? extends T> convert;

	public UnifiedSearchResultConvertingIterator(ScoredResultIterator<? extends S> from, Function<? super S, ? extends T> convert, int offset) {
		this.from = from;
		this.convert = convert;
		// Skips offset results from the source at construction, without converting them; with
		// fewer results the source is simply exhausted. Guava rejects a negative offset.
		Iterators.advance(from, offset);
	}

	@Override
	public boolean hasNext() {
		return this.from.hasNext();
	}

	@Override
	public T next() {
		return this.convert.apply(this.from.next());
	}

	@Override
	public double peekScore() {
		return this.from.peekScore();
	}
}
