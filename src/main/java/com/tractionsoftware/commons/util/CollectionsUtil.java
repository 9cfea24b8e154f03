package com.tractionsoftware.commons.util;

import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

/** Null-tolerant collection helpers. */
public final class CollectionsUtil {
	private CollectionsUtil() {
	}

	public static boolean isNullOrEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static int size(Collection<?> c) {
		return c == null ? 0 : c.size();
	}

	/** Adds every item of from, which may be null, to to. */
	public static <T> void copy(Collection<? extends T> from, Collection<? super T> to) {
		if (from != null) {
			to.addAll(from);
		}
	}

	/** A live view of items, each converted when iterated. */
	public static <F, T> Iterable<T> convertingIterable(Iterable<F> items, Function<? super F, ? extends T> converter) {
		return Iterables.transform(items, converter::apply);
	}

	/** The value for key, first created by creator and put when missing. */
	public static <K, V> V getOrCreateAndPut(Map<? super K, V> map, K key, Function<? super K, ? extends V> creator) {
		V value = map.get(key);
		if (value == null) {
			value = creator.apply(key);
			map.put(key, value);
		}
		return value;
	}
}
