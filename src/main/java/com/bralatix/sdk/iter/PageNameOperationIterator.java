package com.bralatix.sdk.iter;

import com.bralatix.sdk.PageNameOperation;

/** The page-name operations of an entry. */
public interface PageNameOperationIterator {
	PageNameOperation next();

	boolean hasNext();

	PageNameOperationIterator copy();

	int size();

	boolean isEmpty();

	void reset();
}
