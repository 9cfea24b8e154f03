package com.bralatix.sdk.query;

/** A named kind of query. */
public interface QueryType {
	String getName();
}
