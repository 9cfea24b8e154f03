/*
 * Builds unmodifiable SequencedSet values on a LinkedHashSet, so the empty and one-element sets
 * keep encounter order and reject changes.
 */
package com.bralatix.sdk.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.SequencedSet;

/** Small sequenced sets. */
public final class SequencedSetUtil {
	private SequencedSetUtil() {
	}

	public static <E> SequencedSet<E> singletonSequencedSet(E e) {
		SequencedSet<E> ret = new LinkedHashSet<>();
		ret.add(e);
		return Collections.unmodifiableSequencedSet(ret);
	}

	public static <E> SequencedSet<E> emptySequencedSet() {
		return Collections.unmodifiableSequencedSet(new LinkedHashSet<>());
	}
}
