/*
 * Searches goals through the single "goals" unified search source. get builds a query adapter
 * whose property view is fixed to that source and a converter that produces Goal objects.
 * allMatches runs that query against the goals source and returns the converted results without
 * applying a result cap.
 */
package com.bralatix.gwt.traction.server;

import com.google.common.collect.ImmutableSet;
import com.bralatix.gwt.traction.RpcFactory;
import com.bralatix.gwt.traction.client.Goal;
import com.bralatix.gwt.traction.client.rpc.query.GoalQueryOptions;
import com.bralatix.gwt.traction.client.rpc.query.GoalQueryParameters;
import com.bralatix.gwt.traction.client.rpc.query.QueryOtherProperties;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimplePropertyNameMapper;
import com.bralatix.sdk.search.unified.UnifiedSearchResult;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;

import java.util.Iterator;
import java.util.SequencedSet;
import java.util.function.Function;

public class FindGoals extends AbstractGwtEntrySearch<Goal, GoalQueryParameters, GoalQueryOptions> {

	public static final String SOURCE_NAME_GOALS = "goals";
	
	/**
	 * Property view fixed to the goals source, adding a derived completion-status filter.
	 */
	private static final class GoalQueryParametersGetProperty extends AbstractGwtEntrySearch.BaseEntryQueryParametersGetProperty<GoalQueryParameters> {

		private GoalQueryParametersGetProperty(final Context context, final GoalQueryParameters params) {
			super(context, params, ImmutableSet.of(SOURCE_NAME_GOALS));
		}

		@Override protected final void addCustomPropertyNames(ImmutableSet.Builder<String> builder) {
			builder.add(SimplePropertyNameMapper.ns(SOURCE_NAME_GOALS, "filter_completion_status"));
		}

		@Override protected final String getProperty(String sourceName, String name) {
			// Derives the completion-status filter from the raw goals "include_closed" value,
			// reached by the full name "goals_filter_completion_status". An absent or unparsable
			// value defaults to false, giving booleanToString(false).
			if(SOURCE_NAME_GOALS.equals(sourceName) && "filter_completion_status".equals(name)) {
				return NativeTypeConversion.booleanToString(
						NativeTypeConversion.stringToBoolean(params.props.get(SOURCE_NAME_GOALS, "include_closed"), false));				
			}
			return super.getProperty(sourceName, name);
	    }
	}

	public static final FindGoals get(Context context, GoalQueryParameters params) {
		EntryQueryParametersToUnifiedSearchQueryAdapter<Goal, GoalQueryParameters, GoalQueryOptions> query = getUnifiedSearchQuery(context, params);
		return new FindGoals(query, UnifiedSearch2GwtUtil.entrySearchResult2EntryDetails(query, RpcFactory::createGoal, params.options.customResultDisplaySdlTemplate));
	}
	
	private static final EntryQueryParametersToUnifiedSearchQueryAdapter<Goal, GoalQueryParameters, GoalQueryOptions> getUnifiedSearchQuery(Context context, GoalQueryParameters params) {
		return new EntryQueryParametersToUnifiedSearchQueryAdapter<Goal, GoalQueryParameters, GoalQueryOptions>(
				context, 
				params,
				getSources(params.props), 
				new GoalQueryParametersGetProperty(context, params));
	}

	/**
	 * The raw properties are ignored; the goals source is always the only one requested.
	 */
	private static final SequencedSet<? extends UnifiedSearchSource<?>> getSources(QueryOtherProperties props) {
		return search().getUnifiedSearchSources(ImmutableSet.of(SOURCE_NAME_GOALS));
	}	
	
	private FindGoals(EntryQueryParametersToUnifiedSearchQueryAdapter<Goal, GoalQueryParameters, GoalQueryOptions> query, 
			Function<UnifiedSearchResult<? extends Entry>, Goal> entryResult2details) {
		super(query, entryResult2details);
	}

	@Override public final Iterator<Goal> allMatches() {
		// The source is looked up again by Entry.class and name rather than taken from the query's
		// sources, and the result is not limited to the query's maximum result count.
		return entryMatches2entryDetailsMatches(search().getUnifiedSearchSource(Entry.class, SOURCE_NAME_GOALS));
	}

}
