/*
 * Typed reads and writes over GetProperty stores, all going through NativeTypeConversion, so what
 * a save method writes the matching load method reads back. Unset or unreadable values give the
 * caller's default instead of throwing. Lists may span one property or a numbered run of them.
 */
package com.bralatix.sdk.props;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

import tsi.config.Configuration_;

/** Typed reading and writing of string properties. */
public final class SimpleProperties {
	/**
	 * Shared empty store handed out by emptyGetProperty.
	 */
	private static final GetProperty EMPTY = new Configuration_("", null);

	private SimpleProperties() {
	}

	public static String loadString(GetProperty props, String name) {
		return props.getProperty(name);
	}

	public static String loadString(GetProperty props, String name, String def) {
		String v = props.getProperty(name);
		// Only an unset value takes the default; an empty string is returned as is.
		return v != null ? v : def;
	}

	/** The trimmed value, or "" when unset. */
	public static String loadTrimmedOrEmpty(GetProperty props, String name) {
		return StringUtils.trimToEmpty(props.getProperty(name));
	}

	/** The trimmed value, or null when unset or blank. */
	public static String loadTrimmedOrNull(GetProperty props, String name) {
		return StringUtils.trimToNull(props.getProperty(name));
	}

	public static boolean loadBoolean(GetProperty props, String name) {
		return loadBoolean(props, name, false);
	}

	public static boolean loadBoolean(GetProperty props, String name, boolean def) {
		return NativeTypeConversion.stringToBoolean(props.getProperty(name), def);
	}

	public static int loadInt(GetProperty props, String name, int def) {
		// The value is trimmed; null or unparseable text such as "12a" gives def.
		return NativeTypeConversion.stringToInt(props.getProperty(name), def);
	}

	public static long loadLong(GetProperty props, String name, long def) {
		return NativeTypeConversion.stringToLong(props.getProperty(name), def);
	}

	/** A duration in milliseconds, or with a unit suffix s, m, h or d; unset or unreadable gives def. */
	public static long loadDurationMillis(GetProperty props, String name, long def) {
		String v = StringUtils.trimToNull(props.getProperty(name));
		if (v == null) {
			return def;
		}
		// Only lower-case suffixes count: "90s" gives 90 * 1000 = 90000 and "250" gives 250, while
		// "5S" keeps unit 1 and then fails to parse.
		long unit = switch (v.charAt(v.length() - 1)) {
			case 's' -> 1000L;
			case 'm' -> 60_000L;
			case 'h' -> 3_600_000L;
			case 'd' -> 86_400_000L;
			default -> 1L;
		};
		// Long.MIN_VALUE marks a failed parse, so text such as "1.5h" gives def; a value that is
		// itself Long.MIN_VALUE also gives def.
		long n = NativeTypeConversion.stringToLong(unit == 1L ? v : v.substring(0, v.length() - 1), Long.MIN_VALUE);
		return n == Long.MIN_VALUE ? def : n * unit;
	}

	/** The comma-separated items of one property. */
	public static List<String> loadListSingleProperty(GetProperty props, String name) {
		List<String> list = new ArrayList<>();
		// Empty items are dropped and the rest are trimmed.
		NativeTypeConversion.stringToList(props.getProperty(name), list);
		return list;
	}

	public static List<String> loadList(GetProperty props, String name) {
		List<String> list = new ArrayList<>();
		loadList(props, name, list, 1);
		return list;
	}

	/**
	 * Adds the comma-separated items of name, then of name+first, name+(first+1), ... as long as
	 * those are set. Tells whether any item was added.
	 */
	public static boolean loadList(GetProperty props, String name, Collection<String> list, int first) {
		int before = list.size();
		NativeTypeConversion.stringToList(props.getProperty(name), list);
		// Stops at the first unset index: with name1 and name3 set but name2 unset, name3 is never
		// read.
		for (int i = first; props.getProperty(name + i) != null; i++) {
			NativeTypeConversion.stringToList(props.getProperty(name + i), list);
		}
		// Blank items add nothing, so a set property of only commas still returns false.
		return list.size() > before;
	}

	public static GetProperty emptyGetProperty() {
		return EMPTY;
	}

	public static Configuration getEmptyConfiguration(String name) {
		// Each call builds a new configuration under the given name.
		return new Configuration_(name, null);
	}

	public static GetProperty asGetProperty(Properties props, String name) {
		return new Configuration_(name, props);
	}

	public static GetProperty asGetProperty(Map<String, String> props) {
		return new Configuration_("", props);
	}

	public static void saveString(GetPutProperty props, String name, String value) {
		props.putProperty(name, value);
	}

	public static void saveBoolean(GetPutProperty props, String name, boolean value) {
		// Writes "true" or "false", both of which loadBoolean reads back.
		props.putProperty(name, NativeTypeConversion.booleanToString(value));
	}

	public static void saveInt(GetPutProperty props, String name, int value) {
		props.putProperty(name, String.valueOf(value));
	}

	public static void saveLong(GetPutProperty props, String name, long value) {
		props.putProperty(name, String.valueOf(value));
	}

	/** Stores the map in one variable, written as NativeTypeConversion.string2map reads it. */
	public static void saveMap(Scope scope, String name, Map<String, String> map) {
		// map2string drops null values, so they come back absent rather than as null.
		scope.setVariable(name, NativeTypeConversion.map2string(map));
	}
}
