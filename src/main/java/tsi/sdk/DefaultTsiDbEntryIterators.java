/*
 * Builds entry iterators for journal requests by pairing query results from a TsiDbEntryQueries
 * with entry creators from a TsiDbEntryCreators, both made for the same journal info by
 * createInstance. Each create method asks the queries object for filtered results, then hands them
 * to an inherited helper or wraps them in a GenericTsiDbEntryIterator. Label-usage iteration skips
 * the queries object and builds raw results straight from a caller-supplied FQID list.
 */
package tsi.sdk;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.Label;
import com.bralatix.sdk.iter.EntryIterator;

import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.iter.EntryResultIterator;
import core.traction.sdk.iter.SimpleEntryResultIterator;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;

public final class DefaultTsiDbEntryIterators extends TsiDbEntryIterators
{
	
	
	public static final TsiDbEntryIterators createInstance(TsiDbJournalInfo journalInfo)
	{
		Objects.requireNonNull(journalInfo);
		return new DefaultTsiDbEntryIterators(journalInfo, 
				DefaultTsiDbEntryQueries.createInstance(journalInfo),
				DefaultTsiDbEntryCreators.createInstance(journalInfo));
	}
	
	/**
	 * Maps each FQID in the list to a SimplestEntryResult lazily, streaming the list anew on each
	 * call.
	 */
	private static final Iterator<SimplestEntryResult> getEntryResultsForLabelUsage(List<Long> resultFqids)
	{
		return resultFqids.stream().map(SimplestEntryResult::createInstance).iterator();		
	}
	
	private DefaultTsiDbEntryIterators(TsiDbJournalInfo journalInfo, 
			TsiDbEntryQueries queries, 
			TsiDbEntryCreators creators)
	{
		super(journalInfo, queries, creators);
	}

	/**
	 * Tries result sources in a fixed order: search, then a meta request, then chronological. The
	 * first non-null result set wins, and the chronological results are taken without a null
	 * check, so they serve as the last resort.
	 */
	@Override
	public final EntryIterator createEntryIterator(JournalRequest_ jreq)
	{
		TsiDbFilteredEntryResults<SimplestEntryResult> searchResults = queries.getSearchResults(jreq);
		if (searchResults != null) return createEntryIterator(searchResults);
		
		TsiDbFilteredEntryResults<SimplestEntryResult> metaResults = queries.getMetaRequestResults(jreq);
		if (metaResults != null) return createEntryIterator(metaResults);
		
		// Fall back to chronological results
		return createEntryIterator(queries.getChronRequestResults(jreq));
	}
	
	/**
	 * A null result set means no labeled request could be built for this query, so the shared
	 * empty iterator is returned. False is passed for resultsMayContainDuplicates, unlike the
	 * labels-changed iterator.
	 */
	@Override
	public final EntryIterator createLabeledEntryIterator(JournalRequest_ jreq, LabelsQueryImpl<TsiDbLabelName> query)
	{
		TsiDbFilteredEntryResults<SimplestEntryResult> filteredResults = queries.getLabelNameResults(jreq, query);
		if (filteredResults == null) return EntryIterator.EMPTY_ENTRY_ITERATOR;
		
		GenericTsiDbEntryIterator<SimplestEntryResult> iter = 
			new GenericTsiDbEntryIterator<>(filteredResults, 
											creators.getLabeledEntryCreator(jreq, query),
											false);
		return wrapEntryIterator(iter, filteredResults);
	}
	
	/**
	 * Passes true so the result stream is treated as possibly holding duplicate entries when the
	 * entry iterator is built.
	 */
	@Override
	public final EntryIterator createLabelsChangedEntryIterator(JournalRequest_ jreq, LabelsQueryImpl<TsiDbLabelName> query)
	{
		TsiDbFilteredEntryResults<TsiDbLabelsChangedEntryResult> filteredResults = queries.getLabelsChangedResults(jreq, query);
		if (filteredResults == null) return EntryIterator.EMPTY_ENTRY_ITERATOR;
		
		GenericTsiDbEntryIterator<TsiDbLabelsChangedEntryResult> iter = 
			new GenericTsiDbEntryIterator<>(filteredResults, creators.getAddedRemovedEntryCreator(jreq), true);
		return wrapEntryIterator(iter, filteredResults);
	}
	
	@Override
	public final EntryIterator createUpdatedEntryIterator(JournalRequest_ jreq)
	{
		return createUpdatedEntryIterator(queries.getUpdatedRequestResults(jreq));
	}
	
	@Override
	public final EntryIterator createActiveThreadsEntryIterator(JournalRequest_ jreq)
	{
		return createActiveThreadsEntryIterator(queries.getActiveThreadRequestResults(jreq));
	}
	
	@Override
	public final EntryIterator createLabeledEntryIteratorForLabelUsage(
			JournalRequest_ jreq, 
			TsiDbLabelName labelName,
			List<Long> resultFqids)
	{
		// The result iterator draws from the given FQID list, reports the list's size as its count
		// and takes the covered date range from the same FQIDs.
		EntryResultIterator<SimplestEntryResult> results = 
			new SimpleEntryResultIterator<>(
					() -> getEntryResultsForLabelUsage(resultFqids),
					jreq, 
					jreq.getFocusRange(), 
					2, 
					0, 
					resultFqids.size(), 
					getCoveredDateRangeSupplier(jreq.getContext(), resultFqids, true));
		
		// Wraps the single label name in a query with CURRENT status, so the labeled request and
		// creator are built as for an ordinary labeled query on that one label.
		Set<TsiDbLabelName> labelNames = ImmutableSet.of(labelName);
		LabelsQueryImpl<TsiDbLabelName> query = LabelsQueryImpl.createInstance(jreq.ctx, 
				 													  		   Label.Status.CURRENT, 
																			   labelNames,
																			   TsiDbLabelName.class,
																			   true);
		
		TsiDbLabeledRequest req = TsiDbLabeledRequest.createInstance(journalInfo, jreq, query);
		// Unlike createLabeledEntryIterator, this iterator is returned without passing through
		// wrapEntryIterator.
		return new GenericTsiDbEntryIterator<>(TsiDbFilteredEntryResults.createForRawResults(req, results), 
										  		creators.getLabeledEntryCreator(req, query),
										  		false);
	}	
}
