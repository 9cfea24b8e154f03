package com.bralatix.gwt.traction.client.rpc.query;

/** Options of an entry query. */
public abstract class AbstractEntryQueryOptions<T> extends AbstractQueryOptions<T> {
	/** The SDL template that renders each result, or null. */
	public String customResultDisplaySdlTemplate;
}
