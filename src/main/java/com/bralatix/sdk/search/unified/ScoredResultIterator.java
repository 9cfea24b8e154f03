package com.bralatix.sdk.search.unified;

import java.util.Iterator;

/** Results in descending order of score. */
public interface ScoredResultIterator<T> extends Iterator<T> {
	/** The score of the result next() returns; call only when hasNext(). */
	double peekScore();
}
