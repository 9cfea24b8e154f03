/*
 * Walks a list from index 0 and reports the main type given at construction, which may be null, as
 * the empty iterator passes it.
 */
package com.bralatix.sdk.iter;

import com.bralatix.sdk.Reference;
import com.bralatix.sdk.ReferenceType;

import java.util.List;

/** The references of a list. */
public class CollectionReferenceIterator extends AbstractReferenceIterator {
	private final List<? extends Reference> refs;
	private final ReferenceType mainType;
	private int index;

	public CollectionReferenceIterator(List<? extends Reference> refs, ReferenceType mainType) {
		this.refs = refs;
		this.mainType = mainType;
	}

	@Override
	public boolean hasNext() {
		return this.index < this.refs.size();
	}

	@Override
	public Reference next() {
		return this.refs.get(this.index++);
	}

	/**
	 * Starts a fresh walk at index 0 over the same list, whatever this one's position.
	 */
	@Override
	public ReferenceIterator copy() {
		return new CollectionReferenceIterator(this.refs, this.mainType);
	}

	@Override
	public void reset() {
		this.index = 0;
	}

	@Override
	public ReferenceType getMainType() {
		// Overrides the base class's constant null.
		return this.mainType;
	}
}
