package com.bralatix.gwt.traction.client.rpc.query;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Per search source, the source's own query properties; the keys name the sources to search. */
public class QueryOtherProperties implements Serializable {
	public Map<String, Map<String, String>> source2props = new LinkedHashMap<>();

	/** The property of a source, or null. */
	public String get(String sourceName, String name) {
		Map<String, String> props = this.source2props.get(sourceName);
		return props == null ? null : props.get(name);
	}
}
