package com.bralatix.sdk.props;

/** Builds namespaced property names. */
public final class SimplePropertyNameMapper {
	private SimplePropertyNameMapper() {
	}

	/** The name within a namespace: "goals" and "filter_proj" give "goals_filter_proj". */
	public static String ns(String namespace, String name) {
		return namespace + "_" + name;
	}
}
