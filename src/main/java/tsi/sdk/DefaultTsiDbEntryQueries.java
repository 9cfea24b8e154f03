/*
 * Turns a journal request into filtered entry results for each kind of query: search,
 * labels-changed, labeled, meta, chronological, updated and active threads. Each method builds a
 * typed request for the journal info, logs it to the explain channel, and passes the request with
 * its results to TsiDbSearchResultsBuilder.getFilteredResults. Methods whose request factory can
 * return null pass that null on, which DefaultTsiDbEntryIterators reads as not applicable. The
 * chronological, updated and active-threads methods use their requests without a null check.
 */
package tsi.sdk;

import com.google.common.annotations.VisibleForTesting;
import com.bralatix.sdk.util.log.Debug;

import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;

import java.util.Objects;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;

public final class DefaultTsiDbEntryQueries extends TsiDbEntryQueries
{
	
	public static final DefaultTsiDbEntryQueries createInstance(TsiDbJournalInfo journalInfo) 
	{
		Objects.requireNonNull(journalInfo);
		return new DefaultTsiDbEntryQueries(journalInfo);
	}
	
	private DefaultTsiDbEntryQueries(TsiDbJournalInfo journalInfo)
	{
		super(journalInfo);
	}

	
	/**
	 * Uses whichever request getModifiedRequestForSearchResults picks; null means none of full
	 * text, labels or meta applied.
	 */
	@Override
	public final TsiDbFilteredEntryResults<SimplestEntryResult> getSearchResults(JournalRequest_ jreq)
	{
		TsiDbEntriesRequest<SimplestEntryResult> req = getModifiedRequestForSearchResults(jreq);
		if (req == null) return null;
		
		return TsiDbSearchResultsBuilder.getFilteredResults(req, req.getResults());
	}
	
	@Override
	public final TsiDbFilteredEntryResults<TsiDbLabelsChangedEntryResult> getLabelsChangedResults(
			JournalRequest_ jreq, 
			LabelsQueryImpl<TsiDbLabelName> query)
	{
		TsiDbLabelsChangedRequest req = TsiDbLabelsChangedRequest.createInstance(journalInfo, jreq, query);
		if (req == null) return null;
		
		Debug.explain.println("getLabelsChangedResults using ", req);
		return TsiDbSearchResultsBuilder.getFilteredResults(req, req.getResults());
	}
	
	@Override
	public final TsiDbFilteredEntryResults<SimplestEntryResult> getLabelNameResults(
			JournalRequest_ jreq, 
			LabelsQueryImpl<TsiDbLabelName> query)
	{
		TsiDbLabeledRequest req = TsiDbLabeledRequest.createInstance(journalInfo, jreq, query);
		if (req == null) return null;
		
		Debug.explain.println("getLabelNameResults using ", req);
		return TsiDbSearchResultsBuilder.getFilteredResults(req, req.getResults());
	}
	
	@Override
	public final TsiDbFilteredEntryResults<SimplestEntryResult> getMetaRequestResults(JournalRequest_ jreq)
	{
		TsiDbMetaRequest req = TsiDbMetaRequest.createInstance(journalInfo, jreq);
		if (req == null) return null;
		
		Debug.explain.println("getMetaRequestResults using ", req);
		return TsiDbSearchResultsBuilder.getFilteredResults(req, req.getResults());
	}
	
	@Override
	public final TsiDbFilteredEntryResults<SimplestEntryResult> getChronRequestResults(JournalRequest_ jreq)
	{
		// No null check here, which lets this path act as the fallback in
		// DefaultTsiDbEntryIterators.createEntryIterator.
		TsiDbChronRequest req = TsiDbChronRequest.createInstance(journalInfo, jreq);
		Debug.explain.println("getChronRequestResults using ", req);
		return TsiDbSearchResultsBuilder.getFilteredResults(req, req.getResults());
	}
	
	@Override
	public final TsiDbFilteredEntryResults<TsiDbUpdatedEntryResult> getUpdatedRequestResults(JournalRequest_ jreq)
	{
		TsiDbEntriesRequest<TsiDbUpdatedEntryResult> req = TsiDbUpdatedRequest.createInstance(journalInfo, jreq);
		Debug.explain.println("getUpdatedRequestResults using ", req);
		return TsiDbSearchResultsBuilder.getFilteredResults(req, req.getResults());
	}
	
	@Override
	public final TsiDbFilteredEntryResults<TsiDbActiveThreadsEntryResult> getActiveThreadRequestResults(JournalRequest_ jreq)
	{
		TsiDbEntriesRequest<TsiDbActiveThreadsEntryResult> req = 
			TsiDbActiveThreadsRequest.createInstance(journalInfo, jreq);
		Debug.explain.println("getUpdatedRequestResults using ", req);
		return TsiDbSearchResultsBuilder.getFilteredResults(req, req.getResults());
	}
	
	/**
	 * Picks the main query for a search in priority order: native full text, then labels, then
	 * meta. Each factory returns null when it doesn't apply, and the first non-null request wins,
	 * so reordering these checks changes which query drives a request that several could handle.
	 */
	@VisibleForTesting
	public final TsiDbEntriesRequest<SimplestEntryResult> getModifiedRequestForSearchResults(JournalRequest_ jreq)
	{
        TsiDbNativeFulltextRequest ftRequest = 
        		TsiDbNativeFulltextRequest.createInstanceForModifiedRequest(journalInfo, jreq);
        if (ftRequest != null)
        {
       		Debug.explain.println("Generic entries request using main query: ", ftRequest);
       		return ftRequest;
        }
        
        TsiDbLabeledRequest labelsRequest = 
    		TsiDbLabeledRequest.createInstanceForModifiedRequest(journalInfo, jreq);
	    if (labelsRequest != null)
	    {
	        Debug.explain.println("Generic entries request using main query: ", labelsRequest);
	        return labelsRequest;
	    }

	    TsiDbEntriesRequest<SimplestEntryResult> metaRequest = 
	    	TsiDbMetaRequest.createInstanceForModifiedRequest(journalInfo, jreq);
	    if (metaRequest != null)
	    {
	        Debug.explain.println("Generic entries request using main query: ", metaRequest);
	        return metaRequest;
	    }
	    
	    return null;
	}


}
