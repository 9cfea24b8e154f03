/*
 * Gives an item's or entry's references, filtered by type bits, verb or comment kind, and
 * direction.
 */
package com.bralatix.sdk;

import com.bralatix.sdk.iter.ReferenceIterator;

import java.util.List;

/** The references of an item or an entry. */
public interface ItemReferenceSet {
	boolean hasReferences();

	List<? extends ReferenceType> getTypes();

	ReferenceIterator getReferences(int typeMask, int direction);

	ReferenceIterator getCommentReferences(int direction);

	ReferenceIterator getReferences(String verb, int direction);

	ReferenceIterator getAllReferences();

	/**
	 * -1 has every bit set, so the type mask keeps all reference types.
	 */
	default ReferenceIterator getAllReferences(int direction) {
		return getReferences(-1, direction);
	}
}
