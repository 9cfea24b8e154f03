package com.bralatix.gwt.traction.client.rpc.query;

import java.io.Serializable;

/** A client query: its text, options and per-source properties. */
public abstract class AbstractQueryParameters<T, O extends AbstractQueryOptions<T>> implements Serializable {
	public String text;
	public O options;
	public QueryOtherProperties props = new QueryOtherProperties();
}
