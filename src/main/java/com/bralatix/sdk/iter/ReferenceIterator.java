package com.bralatix.sdk.iter;

import com.bralatix.sdk.Reference;
import com.bralatix.sdk.ReferenceType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** An iterator over references that can be copied and restarted. */
public interface ReferenceIterator {
	ReferenceIterator EMPTY_REFERENCE_ITERATOR = new CollectionReferenceIterator(List.of(), null);

	boolean hasNext();

	Reference next();

	ReferenceIterator copy();

	void reset();

	/** The type all references share, or null. */
	ReferenceType getMainType();

	/** The remaining references of a copy. */
	default Stream<? extends Reference> stream() {
		List<Reference> ret = new ArrayList<>();
		for (ReferenceIterator i = copy(); i.hasNext();) {
			ret.add(i.next());
		}
		return ret.stream();
	}
}
