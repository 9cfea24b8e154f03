package com.bralatix.gwt.traction.client.rpc.query;

import java.util.ArrayList;
import java.util.List;

/** An entry query: the entry type names, author ids and project names it is limited to (empty: any). */
public abstract class AbstractEntryQueryParameters<T, O extends AbstractEntryQueryOptions<T>> extends AbstractQueryParameters<T, O> {
	public List<String> entryTypes = new ArrayList<>();
	public List<Integer> authors = new ArrayList<>();
	public List<String> projects = new ArrayList<>();
}
