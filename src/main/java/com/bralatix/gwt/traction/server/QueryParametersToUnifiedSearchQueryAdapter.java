/*
 * Presents a client query as a UnifiedSearchQuery: the search text and result limit are read from
 * params on each call, while properties come from props rather than from params.props. Subclasses
 * fix the parameter type Q and reach params directly, and context, sources and props stay as the
 * constructor received them.
 */
package com.bralatix.gwt.traction.server;

import com.bralatix.gwt.traction.client.ViewContent;
import com.bralatix.gwt.traction.client.rpc.query.AbstractQueryOptions;
import com.bralatix.gwt.traction.client.rpc.query.AbstractQueryParameters;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.search.unified.UnifiedSearchQuery;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;

import java.util.SequencedSet;
import java.util.Set;

/** A client query as a unified search query over sources, with the source properties of props. */
public abstract class QueryParametersToUnifiedSearchQueryAdapter<T extends ViewContent, Q extends AbstractQueryParameters<T, O>, O extends AbstractQueryOptions<T>>
		implements UnifiedSearchQuery {
	private final Context context;
	protected final Q params;
	private final SequencedSet<? extends UnifiedSearchSource<?>> sources;
	private final GetProperty props;

	protected QueryParametersToUnifiedSearchQueryAdapter(Context context, Q params, SequencedSet<? extends UnifiedSearchSource<?>> sources,
			GetProperty props) {
		this.context = context;
		this.params = params;
		this.sources = sources;
		this.props = props;
	}

	public Q getOriginalParameters() {
		return this.params;
	}

	public SequencedSet<? extends UnifiedSearchSource<?>> getSources() {
		return this.sources;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public String getSearchText() {
		return this.params.text;
	}

	@Override
	public int getMaxResults() {
		// Reads options on every call, so options must be set before use; the entry and goal
		// parameters create them in their constructors.
		return this.params.options.maxResults;
	}

	@Override
	public String getProperty(String name) {
		return this.props.getProperty(name);
	}

	@Override
	public Set<String> getPropertyNames() {
		return this.props.getPropertyNames();
	}

	@Override
	public String toString() {
		// Source names appear in the set's order; for example, text plan over one source named
		// goals gives 'plan' in [goals] with, followed by the props' own text.
		return "'" + this.params.text + "' in " + this.sources.stream().map(UnifiedSearchSource::getName).toList() + " with " + this.props;
	}
}
