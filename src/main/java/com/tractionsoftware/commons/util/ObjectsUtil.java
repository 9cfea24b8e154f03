package com.tractionsoftware.commons.util;

import java.util.function.Supplier;

/** Null and enum helpers. */
public final class ObjectsUtil {
	private ObjectsUtil() {
	}

	public static <T> T defaultIfNull(T value, Supplier<? extends T> def) {
		return value != null ? value : def.get();
	}

	/** The constant named s, ignoring case, or def when s is null or names none. */
	public static <E extends Enum<E>> E enumFromString(Class<E> type, String s, E def) {
		if (s != null) {
			for (E e : type.getEnumConstants()) {
				if (e.name().equalsIgnoreCase(s.trim())) {
					return e;
				}
			}
		}
		return def;
	}
}
