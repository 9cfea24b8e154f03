/*
 * Searches entries through the "entries" source, merged with the named-entries source when more
 * than one source is configured. get chooses the sources from the source names in the raw query
 * properties, falling back to the entries source alone. It builds one query adapter whose property
 * view knows those sources' names, and a converter to EntryDetails. allMatches yields converted
 * details and allMatchesRaw yields the raw Entry objects; both pick single or merged search the
 * same way and cap the total at the query's maximum result count.
 */
package com.bralatix.gwt.traction.server;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.bralatix.gwt.traction.RpcFactory;
import com.bralatix.gwt.traction.client.EntryDetails;
import com.bralatix.gwt.traction.client.rpc.query.EntryQueryOptions;
import com.bralatix.gwt.traction.client.rpc.query.EntryQueryParameters;
import com.bralatix.gwt.traction.client.rpc.query.QueryOtherProperties;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.search.unified.MergedScoredResultsIterator;
import com.bralatix.sdk.search.unified.ScoredResultIterator;
import com.bralatix.sdk.search.unified.UnifiedSearchResult;
import com.bralatix.sdk.search.unified.UnifiedSearchResultConvertingIterator;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;
import com.bralatix.sdk.util.SequencedSetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SequencedSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class FindEntries extends AbstractGwtEntrySearch<EntryDetails, EntryQueryParameters, EntryQueryOptions> {

	public static final String SEARCH_SOURCE_NAME_ENTRIES = "entries";

	/**
	 * Adds the named-entries properties to the shared property view.
	 */
	private static final class EntryQueryParametersGetProperty extends AbstractGwtEntrySearch.BaseEntryQueryParametersGetProperty<EntryQueryParameters> {

		private EntryQueryParametersGetProperty(final Context context, final EntryQueryParameters params, final Set<String> sourceNames) {
			super(context, params, sourceNames);
		}

		/**
		 * These names are added only when "entries_named" is a selected source.
		 * "entries_named_filter_include_templates" is also among that source's defaults, so the
		 * set keeps it once.
		 */
		@Override protected final void addCustomPropertyNames(ImmutableSet.Builder<String> builder) {
			if(sourceNames.contains("entries_named")) {
				builder.add("entries_named_omit_names_matching_title");
				builder.add("entries_named_filter_include_templates");
			}			
		}

		@Override protected final String getProperty(String sourceName, String name) {
	        return switch(name) {
	        case null -> null;		        
	        // Answers "true" for any source that asks, whatever the parameters. Because the outer
	        // lookup strips whichever selected source prefix matches, both
	        // "entries_named_omit_names_matching_title" and "entries_omit_names_matching_title"
	        // resolve to it.
	        case "omit_names_matching_title" -> NativeTypeConversion.booleanToString(true);
	        default -> super.getProperty(sourceName, name);
	        };
	    }
	}
	
	private static final EntryQueryParametersToUnifiedSearchQueryAdapter<EntryDetails, EntryQueryParameters, EntryQueryOptions> getUnifiedSearchQuery(Context context, EntryQueryParameters params) {
		SequencedSet<? extends UnifiedSearchSource<?>> sources = getSources(params.props);
		return new EntryQueryParametersToUnifiedSearchQueryAdapter<EntryDetails, EntryQueryParameters, EntryQueryOptions>(
				context, 
				params,
				sources,
				new EntryQueryParametersGetProperty(
						context, 
						params, 
						sources.stream().map(ConfiguredElement::getName).collect(Collectors.toSet())));
	}

	private static final SequencedSet<? extends UnifiedSearchSource<?>> getSources(QueryOtherProperties props) {
		// The keys of source2props select the sources. If none resolve, for example because there
		// are no raw properties, the entries source is used alone.
		SequencedSet<? extends UnifiedSearchSource<?>> sources = search().getUnifiedSearchSources(props.source2props.keySet());
		if(sources.isEmpty()) {
			return SequencedSetUtil.singletonSequencedSet(search().getEntriesSearchSource());
		}
		return sources;
	}	
	
	public static final FindEntries get(Context context, EntryQueryParameters params) {
		EntryQueryParametersToUnifiedSearchQueryAdapter<EntryDetails, EntryQueryParameters, EntryQueryOptions> query = getUnifiedSearchQuery(context, params);
		// The converter is built from the same query adapter, with RpcFactory::createEntryDetails
		// and the client's custom result display template.
		return new FindEntries(query, UnifiedSearch2GwtUtil.entrySearchResult2EntryDetails(query, RpcFactory::createEntryDetails, params.options.customResultDisplaySdlTemplate));
	}
	
	private FindEntries(final EntryQueryParametersToUnifiedSearchQueryAdapter<EntryDetails, EntryQueryParameters, EntryQueryOptions> query, Function<UnifiedSearchResult<? extends Entry>, EntryDetails> entryResult2details) {
		super(query, entryResult2details);
	}

	/**
	 * Whenever more than one source is selected, the entries and named-entries sources are
	 * searched and merged, whichever sources were named.
	 */
	@Override public final Iterator<EntryDetails> allMatches() {
		if(query.getSources().size() > 1) {
			return mergedMatches();
		}
		return entryMatches();
	}
	
	private final ScoredResultIterator<EntryDetails> allEntryMatches() {
		return entryMatches2entryDetailsMatches(search().getEntriesSearchSource());
	}
	
	private final ScoredResultIterator<EntryDetails> allNamedEntryMatches() {
		return entryMatches2entryDetailsMatches(search().getNamedEntriesSearchSource());
	}
	
	private final Iterator<EntryDetails> entryMatches() {
		return Iterators.limit(allEntryMatches(), query.getMaxResults());
	}
	/**
	 * Both scored iterators are merged by score and the limit applies to the merged total, not to
	 * each source.
	 */
	private final Iterator<EntryDetails> mergedMatches() {
		List<ScoredResultIterator<EntryDetails>> resultIterators = new ArrayList<>();
		resultIterators.add(allEntryMatches());
		resultIterators.add(allNamedEntryMatches());
		return Iterators.limit(new MergedScoredResultsIterator<EntryDetails>(resultIterators), query.getMaxResults());
	}

	/**
	 * Follows the same single-or-merged choice as allMatches, but yields the raw Entry objects
	 * without conversion.
	 */
	final Iterator<Entry> allMatchesRaw() {		
		if(query.getSources().size() > 1) {
			return mergedMatchesRaw();
		}
		return entryMatchesRaw();
	}
	
	private final ScoredResultIterator<Entry> allEntryMatchesRaw() {
		return entryMatches2entries(search().getEntriesSearchSource());
	}
	
	private final ScoredResultIterator<Entry> allNamedEntryMatchesRaw() {
		return entryMatches2entries(search().getNamedEntriesSearchSource());
	}

	private final Iterator<Entry> entryMatchesRaw() {
		return Iterators.limit(allEntryMatchesRaw(), query.getMaxResults());
	}

	private final Iterator<Entry> mergedMatchesRaw() {
		List<ScoredResultIterator<Entry>> resultIterators = new ArrayList<>();
		resultIterators.add(allEntryMatchesRaw());
		resultIterators.add(allNamedEntryMatchesRaw());
		return Iterators.limit(new MergedScoredResultsIterator<Entry>(resultIterators), query.getMaxResults());
	}

	/**
	 * Conversion here only unwraps each result with getObject.
	 */
	private final ScoredResultIterator<Entry> entryMatches2entries(UnifiedSearchSource<? extends Entry> source) {
		return new UnifiedSearchResultConvertingIterator<>(source.find(query), UnifiedSearchResult::getObject, 0);
	}

}
