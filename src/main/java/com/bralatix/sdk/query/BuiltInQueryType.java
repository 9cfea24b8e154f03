package com.bralatix.sdk.query;

/** The query types built into the server; each replaces a configured type of the same name. */
public enum BuiltInQueryType implements QueryType {
	;

	@Override
	public String getName() {
		return name().toLowerCase();
	}
}
