/*
 * Keeps HTTP headers as an ordered list of name/value pairs, so repeated names stay as separate
 * entries. createInstance flattens a name-to-values map into that list, and getFirst scans it from
 * the front, comparing names without regard to case.
 */
package com.tractionsoftware.http.client.wrappers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The headers of an HTTP request, in order; names match without regard to case.
 */
public final class HttpHeaderCollection {
	private final List<Header> headers = new ArrayList<>();

	public static HttpHeaderCollection createEmptyInstance() {
		return new HttpHeaderCollection();
	}

	public static HttpHeaderCollection createInstance(Map<String, List<String>> name2values) {
		HttpHeaderCollection ret = new HttpHeaderCollection();
		// Each value becomes its own header, ordered by the map's iteration order and then by each
		// value list.
		name2values.forEach((name, values) -> values.forEach(value -> ret.add(name, value)));
		return ret;
	}

	private HttpHeaderCollection() {
	}

	public void add(String name, String value) {
		this.headers.add(new Header(name, value));
	}

	public List<Header> all() {
		// A read-only view over the live list, so later add calls show through it.
		return Collections.unmodifiableList(this.headers);
	}

	/** The first value of the named header, or null. */
	public String getFirst(String name) {
		for (Header h : this.headers) {
			// The earliest added match wins, so "Accept" added before "accept" returns the first
			// value, and a null name matches nothing.
			if (h.name.equalsIgnoreCase(name)) {
				return h.value;
			}
		}
		return null;
	}

	/** One header line. */
	public static final class Header {
		private final String name;
		private final String value;

		Header(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return this.name;
		}

		public String getValue() {
			return this.value;
		}
	}
}
