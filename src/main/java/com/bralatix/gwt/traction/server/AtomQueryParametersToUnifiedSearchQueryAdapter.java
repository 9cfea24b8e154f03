/*
 * Adapts atom query parameters to a unified search query by passing everything to the base
 * adapter, over one or many sources; toString adds the include-inactive option.
 */
package com.bralatix.gwt.traction.server;

import com.bralatix.gwt.traction.client.ViewContent;
import com.bralatix.gwt.traction.client.rpc.query.AbstractAtomQueryParameters;
import com.bralatix.gwt.traction.client.rpc.query.AtomQueryOptions;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;
import com.bralatix.sdk.util.SequencedSetUtil;

import java.util.SequencedSet;

public final class AtomQueryParametersToUnifiedSearchQueryAdapter<T extends ViewContent, Q extends AbstractAtomQueryParameters<T, O>, O extends AtomQueryOptions<T>> extends QueryParametersToUnifiedSearchQueryAdapter<T, Q, O> {

	/**
	 * A single source is wrapped in a one-element sequenced set, so the base adapter always
	 * receives a set.
	 */
	public AtomQueryParametersToUnifiedSearchQueryAdapter(final Context context, final Q params, final UnifiedSearchSource<?> source, GetProperty props) {
		super(context, params, SequencedSetUtil.singletonSequencedSet(source), props);
	}

	public AtomQueryParametersToUnifiedSearchQueryAdapter(final Context context, final Q params, final SequencedSet<UnifiedSearchSource<?>> sources, GetProperty props) {
		super(context, params, sources, props);
	}
	
    /**
     * Appends the include-inactive flag, for example "...; inactive? no" when
     * options.includeInactive is false.
     */
    @Override public final String toString() {
    	return super.toString() + "; inactive? " + (params.options.includeInactive ? "yes" : "no");
    }

}
