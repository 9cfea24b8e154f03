package com.bralatix.sdk.iter;

import com.bralatix.sdk.ReferenceType;

/** Base of reference iterators with no main type. */
public abstract class AbstractReferenceIterator implements ReferenceIterator {
	@Override
	public ReferenceType getMainType() {
		return null;
	}
}
