package com.bralatix.sdk.iter;

import com.bralatix.sdk.Entry;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** An iterator over entries that can be copied, restarted and sized. */
public interface EntryIterator extends Iterator<Entry> {
	EntryIterator EMPTY_ENTRY_ITERATOR = new EntryIterator() {
		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public Entry next() {
			throw new NoSuchElementException();
		}

		@Override
		public void reset() {
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public int getSortOrder() {
			return 0;
		}

		@Override
		public EntryIterator copy() {
			return this;
		}
	};

	void reset();

	int size();

	default boolean isEmpty() {
		return size() == 0;
	}

	/** The order of the entries: 1 oldest first, 2 newest first. */
	int getSortOrder();

	EntryIterator copy();
}
