package com.bralatix.gwt.traction.client.rpc.query;

/** A query for projects, labels or users. */
public abstract class AbstractAtomQueryParameters<T, O extends AtomQueryOptions<T>> extends AbstractQueryParameters<T, O> {
}
