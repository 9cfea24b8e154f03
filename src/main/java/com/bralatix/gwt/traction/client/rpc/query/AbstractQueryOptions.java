package com.bralatix.gwt.traction.client.rpc.query;

import java.io.Serializable;

/** Options of a query for objects shown as T. */
public abstract class AbstractQueryOptions<T> implements Serializable {
	public int maxResults = 20;
}
