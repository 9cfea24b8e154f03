package com.bralatix.sdk.sdl.tag.lang;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Stream;

/** The values that a foreach loop runs over for an object. */
public final class Foreach {
	private Foreach() {
	}

	/** An Iterable, Iterator or array as it is; a String split at the separator; null gives nothing, anything else itself. */
	public static Iterator<?> getIteratorForObject(Object value, boolean trim, boolean omitEmpty, String separator) {
		if (value == null) {
			return Collections.emptyIterator();
		} else if (value instanceof Iterable<?> i) {
			return i.iterator();
		} else if (value instanceof Iterator<?> i) {
			return i;
		} else if (value instanceof Object[] a) {
			return Arrays.asList(a).iterator();
		} else if (value instanceof String s) {
			Stream<String> parts = Arrays.stream(s.split(java.util.regex.Pattern.quote(separator), -1)).map(p -> trim ? p.trim() : p);
			return parts.filter(p -> !omitEmpty || !p.isEmpty()).iterator();
		}
		return Collections.singleton(value).iterator();
	}
}
