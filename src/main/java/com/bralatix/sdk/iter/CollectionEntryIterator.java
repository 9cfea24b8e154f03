/*
 * Walks a list by index from a fixed start; reset and copy both return to that start, not to the
 * current position.
 */
package com.bralatix.sdk.iter;

import com.bralatix.sdk.Entry;

import java.util.List;
import java.util.NoSuchElementException;

/** Iterates a list of entries, in the list's order, from a start index. */
public class CollectionEntryIterator implements EntryIterator {
	private final List<Entry> entries;
	private final int start;
	private int next;

	public CollectionEntryIterator(List<Entry> entries, int start) {
		this.entries = entries;
		this.start = start;
		this.next = start;
	}

	@Override
	public boolean hasNext() {
		return this.next < this.entries.size();
	}

	@Override
	public Entry next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return this.entries.get(this.next++);
	}

	@Override
	public void reset() {
		this.next = this.start;
	}

	@Override
	public int size() {
		// Counts from start regardless of position: 5 entries from start 2 give 3, and a start
		// past the end gives 0.
		return Math.max(0, this.entries.size() - this.start);
	}

	/** The list's own order. */
	@Override
	public int getSortOrder() {
		return 0;
	}

	@Override
	public EntryIterator copy() {
		// The copy shares the same list object.
		return new CollectionEntryIterator(this.entries, this.start);
	}
}
