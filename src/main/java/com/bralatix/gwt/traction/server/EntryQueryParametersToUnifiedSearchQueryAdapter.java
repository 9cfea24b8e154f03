/*
 * Adapts entry query parameters to a unified search query, handing the context, parameters,
 * sources and property view unchanged to the base adapter.
 */
package com.bralatix.gwt.traction.server;

import com.bralatix.gwt.traction.client.EntryDetails;
import com.bralatix.gwt.traction.client.rpc.query.AbstractEntryQueryOptions;
import com.bralatix.gwt.traction.client.rpc.query.AbstractEntryQueryParameters;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;

import java.util.SequencedSet;

public final class EntryQueryParametersToUnifiedSearchQueryAdapter<T extends EntryDetails, Q extends AbstractEntryQueryParameters<T, O>, O extends AbstractEntryQueryOptions<T>> 
	extends QueryParametersToUnifiedSearchQueryAdapter<T, Q, O> {

	/**
	 * Any sequenced set of sources, of any element type, is accepted and passed on as is.
	 */
	public EntryQueryParametersToUnifiedSearchQueryAdapter(final Context context, final Q params, final SequencedSet<? extends UnifiedSearchSource<?>> sources, GetProperty props) {
		super(context, params, sources, props);		
	}
	
}
