package com.bralatix.gwt.traction.client.rpc.query;

/** Options of a query for projects, labels or users. */
public class AtomQueryOptions<T> extends AbstractQueryOptions<T> {
	public boolean includeInactive;
}
