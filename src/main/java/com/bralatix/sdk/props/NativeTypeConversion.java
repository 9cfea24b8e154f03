package com.bralatix.sdk.props;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

/** Conversions between strings and native values, lists and maps. */
public final class NativeTypeConversion {
	/** Parses a long, or gives null. */
	public static final Function<String, Long> STRING2LONG = s -> {
		try {
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	};

	private NativeTypeConversion() {
	}

	public static String booleanToString(boolean b) {
		return b ? "true" : "false";
	}

	public static String boolean2string(boolean b) {
		return booleanToString(b);
	}

	/** "true", "yes", "on" and "1" are true; "false", "no", "off" and "0" are false; anything else gives def. */
	public static boolean stringToBoolean(String s, boolean def) {
		if (s == null) {
			return def;
		}
		return switch (s.trim().toLowerCase()) {
			case "true", "yes", "on", "1" -> true;
			case "false", "no", "off", "0" -> false;
			default -> def;
		};
	}

	public static int stringToInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long stringToLong(String s, long def) {
		try {
			return s == null ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Adds the trimmed, non-empty items of a comma-separated list. */
	public static void stringToList(String spec, Collection<String> list) {
		stringToList(spec, list, true, Function.identity(), ",");
	}

	public static void string2list(String spec, Collection<String> list, boolean trim) {
		stringToList(spec, list, trim, Function.identity(), ",");
	}

	/** Adds the converted non-empty items of spec split at separator; items the converter maps to null are skipped. */
	public static <T> void stringToList(String spec, Collection<T> list, boolean trim,
			Function<String, ? extends T> converter, String separator) {
		if (spec == null) {
			return;
		}
		for (String item : spec.split(java.util.regex.Pattern.quote(separator))) {
			if (trim) {
				item = item.trim();
			}
			if (!item.isEmpty()) {
				T value = converter.apply(item);
				if (value != null) {
					list.add(value);
				}
			}
		}
	}

	/** One line of key=value pairs separated by commas; '\\', ',', '=' and line breaks are escaped, null values left out. */
	public static String map2string(Map<String, String> map) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (b.length() > 0) {
				b.append(',');
			}
			escape(b, e.getKey());
			b.append('=');
			escape(b, e.getValue());
		}
		return b.toString();
	}

	/** Reads what map2string wrote into map. */
	public static void string2map(String spec, Map<String, String> map) {
		StringBuilder key = null;
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i < spec.length(); i++) {
			char c = spec.charAt(i);
			if (c == '\\' && i + 1 < spec.length()) {
				char n = spec.charAt(++i);
				cur.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else if (c == '=' && key == null) {
				key = cur;
				cur = new StringBuilder();
			} else if (c == ',') {
				if (key != null) {
					map.put(key.toString(), cur.toString());
				}
				key = null;
				cur = new StringBuilder();
			} else {
				cur.append(c);
			}
		}
		if (key != null) {
			map.put(key.toString(), cur.toString());
		}
	}

	private static void escape(StringBuilder b, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\', ',', '=' -> b.append('\\').append(c);
				case '\n' -> b.append("\\n");
				case '\r' -> b.append("\\r");
				default -> b.append(c);
			}
		}
	}
}
