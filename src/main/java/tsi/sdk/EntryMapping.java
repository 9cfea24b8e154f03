/*
 * Maps positions in a date range's index space to entry FQIDs and narrows ranges to the entries a
 * mapping includes. Subclasses supply cvtDateRange, cvtIndex2Fqmessid and includeFqmessid.
 * createInstance picks SingleProjectMapping for exactly one project and MultiProjectMapping
 * otherwise, including for no projects. The filtered cvtDateRange converts the range, then walks
 * it ascending and, if a match is found, descending, moving each end to the first accepted entry.
 * FqidIterator walks a range's indexes lazily through the same conversion and filters, timing each
 * search with a Meter.
 */
package tsi.sdk;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionRuntimeException;
import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.util.meter.Meter;

import core.traction.journal.RequestModerationParameters;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.SequencedSet;
import java.util.Set;
import java.util.function.LongPredicate;
import java.util.stream.Collectors;

import tsi.atom.TsiDbProject;
import tsi.daterange;
import tsi.tsiDb;

public abstract class EntryMapping
{
	/**
	 * Passed on each metadata lookup made for the start and end dates.
	 */
	private final RequestModerationParameters moderationParams;
	
	/**
	 * One range boundary found by the tightening search, applied to the date range afterward.
	 */
	private static interface MappedIndex
	{
		public void apply(daterange range);
	}
	
	private static abstract class AbstractMappedIndex implements MappedIndex
	{
		protected final int suppliedIndex;
		protected final long suppliedFqid;
		
		private AbstractMappedIndex(int suppliedIndex, long suppliedFqid)
		{
			this.suppliedIndex = suppliedIndex;
			this.suppliedFqid = suppliedFqid;
		}
	}

	
	/**
	 * Boundary found walking descending: sets the exclusive stop index and an end date one raw
	 * unit past the entry's date, so that entry stays inside the range.
	 */
	private static final class DescendingOrderMappedIndex extends AbstractMappedIndex
	{
		private DescendingOrderMappedIndex(int suppliedIndex, long suppliedFqid)
		{
			super(suppliedIndex, suppliedFqid);
		}

		@Override
		public final void apply(daterange range)
		{
			range.stopind = suppliedIndex;
			range.endDateRaw = tsiDb.Meta.getEntryDateRaw(suppliedFqid) + 1;
		}
	}
	
	/**
	 * Boundary found walking ascending: the entry's index becomes the inclusive start, and the
	 * start date is one raw unit before its date.
	 */
	private static final class AscendingOrderMappedIndex extends AbstractMappedIndex
	{
		private AscendingOrderMappedIndex(int suppliedIndex, long suppliedFqid)
		{
			super(suppliedIndex, suppliedFqid);
		}

		@Override
		public final void apply(daterange range)
		{
			range.startind = suppliedIndex;
			range.startDateRaw = tsiDb.Meta.getEntryDateRaw(suppliedFqid) - 1;
		}
	}
	
	public static final Set<TsiDbProject> getRequestedTsiDbProjects(JournalRequest_ jreq)
	{
		return getRequestedTsiDbProjects(jreq, ActiveStatusFilter.EITHER);
	}
	
	public static final Set<TsiDbProject> getRequestedTsiDbProjects(JournalRequest_ jreq, ActiveStatusFilter filter)
	{
		return getTsiDbProjects(jreq.getProjects(), filter);
	}
	
	/**
	 * Keeps only projects passing the active-status filter, in their given order. It returns null
	 * instead of an empty set, which createInstance treats as no projects.
	 */
	public static final SequencedSet<TsiDbProject> getTsiDbProjects(Collection<? extends Project> projs, ActiveStatusFilter filter)
	{
		LinkedHashSet<TsiDbProject> projects = 
			TsiDbJournal.trustedProjectsToTsiDbProjects(projs.stream().filter(filter))
						.collect(Collectors.toCollection(LinkedHashSet::new));
		if (projects.isEmpty()) return null;
		
		return projects;
	}
	
	public static final EntryMapping createDefaultInstanceForAllActiveProjects(JournalRequest_ jreq)
	{
		return createInstance(tsiDb.Meta.getProjectSet(ActiveStatusFilter.ACTIVE), jreq.getRequestModerationParameters());
	}
	
	
	public static final EntryMapping createDefaultInstance(JournalRequest_ jreq)
	{
		return createInstance(getRequestedTsiDbProjects(jreq), jreq.getRequestModerationParameters());
	}
	
	/**
	 * A null set becomes an empty set first, so a request with no matching projects still gets a
	 * mapping, a multi-project one with zero projects.
	 */
	public static final EntryMapping createInstance(Set<TsiDbProject> projs, 
	                                                RequestModerationParameters moderationParams)
	{
		if (projs == null) {
			projs = ImmutableSet.of();
		}
		
		EntryMapping mapping;
		switch (projs.size()) {
			case 1:
				mapping = new SingleProjectMapping(projs.iterator().next(), moderationParams); 
				break;
			default: 
				mapping = new MultiProjectMapping(projs, moderationParams);
		}
		return mapping;
	}
	
	public EntryMapping(RequestModerationParameters moderationParams)
	{
		this.moderationParams = moderationParams;
	}
	
    public abstract void cvtDateRange(daterange range);

    /**
     * The descending pass runs only when the ascending pass found a boundary; otherwise the range
     * has already been collapsed.
     */
    public void cvtDateRange(daterange range, LongPredicate fqidFilter, boolean aggressive)
    {
        cvtDateRange(range);
        if (applyMappedIndex(range, false, fqidFilter, aggressive))
        {
            applyMappedIndex(range, true, fqidFilter, aggressive);
        }
    }
	
	public abstract long cvtIndex2Fqmessid(int index) throws EntryOutOfRangeException;
	
	public abstract boolean includeFqmessid(long fqid);
	
	/**
	 * Only an upper bound: the stop index is exclusive, so a range from 3 to 10 allows at most 7
	 * results, and fewer once includeFqmessid and filters drop entries.
	 */
	public final int getResultsUpperSizeBound(daterange range)
    {
		return range.stopind - range.startind;
    }
	
	/**
	 * A start index with no entry yields the current time instead of an error.
	 */
	public final Date getStartDate(daterange range) 
	{
		try
		{
    		return tsiDb.Meta.getBasicEntryMetadata(cvtIndex2Fqmessid(range.startind), false, moderationParams).getDate();
		}
		catch (EntryOutOfRangeException e)
		{
			return new Date();
		}
	}
	
	/**
	 * Reads the date of the range's last entry; as in getStartDate, an out-of-range index gives
	 * the current time.
	 */
	public final Date getEndDate(daterange range) 
	{
        // A stop index of 0 means an empty range, reported as the epoch. The stop index is
        // exclusive, so the range's last entry is the one before it.
        if (range.stopind == 0) return new Date(0);
        
        try
        {
        	return tsiDb.Meta.getBasicEntryMetadata(cvtIndex2Fqmessid(range.stopind - 1), false, moderationParams).getDate();
        }
        catch (EntryOutOfRangeException e)
        {
			return new Date();
        }
	}
	
	public final Iterator<Long> getFqidIterator(daterange range, 
	                                            boolean descending, 
	                                            LongPredicate fqidFilter,
	                                            Meter meter)
    {
		return new FqidIterator(range.getIndexIterator(descending), fqidFilter, meter);
    }
	
	/**
	 * Lazy filtering iterator: hasNext finds and caches the next match and next consumes it, so
	 * repeated hasNext calls don't skip entries.
	 */
	private final class FqidIterator implements Iterator<Long>
	{
	    private final daterange.IndexIterator indexIter;
	    private final LongPredicate fqidFilter;
	    private final Meter meter;
	    private boolean ready = false;
	    private Long next = null;
	    
	    private FqidIterator(daterange.IndexIterator indexIter, LongPredicate fqidFilter, Meter meter) 
	    {
	        this.indexIter = indexIter;
	        this.fqidFilter = fqidFilter;
	        this.meter = meter;
	    }

        @Override
        public final boolean hasNext()
        {
            makeReady();
            if (next == null) return false;
            
            return true;
        }

        @Override
        public final Long next()
        {
            makeReady();
            if (next == null) throw new NoSuchElementException();
            
            ready = false;
            return next;
        }
        
        private final void makeReady()
        {
            if (!ready)
            {
                next = findNext();
                ready = true;
            }
        }
        
        private final Long findNext()
        {
            long nextCandidate = findNextFqid(indexIter, fqidFilter, meter);
            // findNextFqidImpl returns Integer.MIN_VALUE once the index iterator runs out, which
            // becomes null here and ends the iteration.
            if (nextCandidate == Integer.MIN_VALUE) return null;
            
            return nextCandidate;
        }
	}
	
	private final long findNextFqid(daterange.IndexIterator iter, LongPredicate fqidFilter, Meter meter)
	{
        // The meter is ended in finally, so the time is recorded even when index conversion
        // throws.
        long meterStartNanos = meter.start(); 
        try { 
            return findNextFqidImpl(iter, fqidFilter);
        } finally {
            meter.end(meterStartNanos);
        }
	}
	
	private final long findNextFqidImpl(daterange.IndexIterator iter, LongPredicate fqidFilter)
	{
        while (iter.hasNext())
        {
            int index = iter.next();
            long fqid = getMappedFqid(iter, index);
            
            // Both the mapping's own inclusion test and the caller's filter must accept the FQID;
            // the filter is called without a null check here, so it must be non-null on this path.
            if (includeFqmessid(fqid) && fqidFilter.test(fqid)) return fqid;
        }
        
        // Sentinel meaning no further matching FQID
        return Integer.MIN_VALUE;
	}

	/**
	 * Counts rejected indexes so a non-aggressive search can give up after a bound.
	 */
	private final MappedIndex findNextMappedIndex(daterange.IndexIterator iter, LongPredicate fqidFilter, boolean aggressive)
	{
	    int skippedBeforeMatch = 0;
        while (iter.hasNext())
        {
            int index = iter.next();
            long fqid = getMappedFqid(iter, index);
            if (acceptForMappedIndex(fqid, fqidFilter, aggressive, skippedBeforeMatch))
            {
                return createMappedIndex(iter, index, fqid);
            }
            
            skippedBeforeMatch++;
        }
        
        return null;
	}
	
	private final boolean acceptForMappedIndex(
			long fqid, 
			LongPredicate fqidFilter, 
			boolean aggressive, 
			int skippedBeforeMatch)
	{
	    // A null filter accepts every FQID the mapping includes.
	    if (includeFqmessid(fqid) && (fqidFilter == null || fqidFilter.test(fqid))) return true;

        // A non-aggressive search gives up once more than 100 entries were skipped and takes the
        // current index as the boundary even though it doesn't match. The first 101 candidates are
        // rejected, the 102nd is accepted regardless, and 102 is logged.
        if (!aggressive && skippedBeforeMatch > 100)
        {
            Debug.explain.println("Skipped ", 
            				(skippedBeforeMatch+1), 
            				" before non-aggressive search found next mapped FQID for " + 
                                "determining a tighter date range; stopping now.");
            return true;
        }
        
        return false;
	}
	
	/**
	 * Turns an out-of-range index into an unchecked TractionRuntimeException naming the index and
	 * the iterator.
	 */
	private final long getMappedFqid(daterange.IndexIterator usedIter, int index)
	{
        try
        {
            return cvtIndex2Fqmessid(index);
        }
        catch (EntryOutOfRangeException e)
        {
            throw new TractionRuntimeException("Failed to load an FQID for the index " + index + 
                    " from " + usedIter, e);
        }
	}
	
	/**
	 * Returns false after collapsing the range in the searched direction when no entry qualifies,
	 * and true after moving one end to the found entry.
	 */
	private final boolean applyMappedIndex(daterange range, boolean descending, LongPredicate fqidFilter, boolean aggressive)
	{
	    MappedIndex result = findNextMappedIndex(range.getIndexIterator(descending), fqidFilter, aggressive);
	    if (result == null)
	    {
	        Debug.explain.println(
	        		"Completely collapsing date range to empty because no mapped index could be found.");
	        range.collapse(descending);
	        return false;
	    }
	    else
	    {
	        result.apply(range);
	        return true;
	    }
	}
	
	private final MappedIndex createMappedIndex(daterange.IndexIterator iter, int index, long fqid)
	{
	    // A descending walk finds the last qualifying index, so it is incremented to become the
	    // exclusive stop; an ascending index is used as the inclusive start. For example, a match
	    // at index 7 found descending sets stopind to 8.
	    if (iter.isDescending())
        {
            index++;
            return new DescendingOrderMappedIndex(index, fqid);
        }
        else return new AscendingOrderMappedIndex(index, fqid);               
	}
}
