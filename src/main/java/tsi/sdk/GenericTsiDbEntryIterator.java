/*
 * Adapts filtered TSI entry results into an entry iterator, turning each result into an entry with
 * a caller-supplied creator. Iteration is delegated to an iterator from results.getEntryIterator,
 * built with the SDK's default filter for the request and a flag saying whether duplicate results
 * may occur. reset replaces that iterator, and the constructor calls reset so the instance is
 * usable at once. size and isEmpty work on fresh iterators, so they leave the current position
 * alone.
 */
package tsi.sdk;

import com.google.common.collect.Iterators;
import com.bralatix.sdk.Entry;

import core.traction.sdk.EntryResult;
import core.traction.sdk.StandardIteratorWrapperOption;
import core.traction.sdk.util.EntryFilters;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;

public final class GenericTsiDbEntryIterator<R extends EntryResult> extends AbstractTsiDbEntryIterator
{
	

	private final TsiDbFilteredEntryResults<R> results;
	private final Function<R, Entry_> entryCreator;
	/**
	 * Passed to getEntryIterator on every rebuild of the inner iterator.
	 */
	private final boolean resultsMayContainDuplicates;
	private Iterator<Entry_> iter;
	
	public GenericTsiDbEntryIterator(TsiDbFilteredEntryResults<R> results, 
									 Function<R, Entry_> entryCreator,
									 boolean resultsMayContainDuplicates)
	{
		super(results.getRequest().getJournalInfo(), 
			  results.getRequest().getModifiedJournalRequest());
		
		this.results = results;
		this.entryCreator = entryCreator;
		this.resultsMayContainDuplicates = resultsMayContainDuplicates;
		
		reset();
	}
	
	/**
	 * Results that support arbitrary sorting get the sort order applied, others are marked as
	 * unsorted; the result cap, no-skip and start-offset options apply either way.
	 */
	public final Set<StandardIteratorWrapperOption> getWrapOptions()
	{
		if (results.shouldSupportArbitrarySorting()) {
			return EnumSet.of(StandardIteratorWrapperOption.APPLY_SORT_ORDER,
		                      StandardIteratorWrapperOption.MAXIMUM_RESULTS_CAP, 
		                      StandardIteratorWrapperOption.DO_NOT_SKIP_ENTRIES,
		                      StandardIteratorWrapperOption.SKIP_TO_START_OFFSET);
		}
		else {
			// Sorting is left out when the results don't support arbitrary sorting
			return EnumSet.of(StandardIteratorWrapperOption.DO_NOT_SORT,
		                      StandardIteratorWrapperOption.MAXIMUM_RESULTS_CAP, 
		                      StandardIteratorWrapperOption.DO_NOT_SKIP_ENTRIES,
		                      StandardIteratorWrapperOption.SKIP_TO_START_OFFSET);
		}
	}
	
	@Override
	public final String toString()
	{
		return "GenericTsiDbEntryIterator:" + results;
	}

	@Override
	public final Entry next()
	{
		return iter.next();
	}

	@Override
	public final boolean hasNext()
	{
		return iter.hasNext();
	}
	
	@Override
	public final void reset()
	{
		iter = createIterator();
	}
	@Override
	public final int size()
	{
		// Counts by draining a full copy, so the cost grows with the result count and this
		// iterator's position is untouched.
		return Iterators.size(copy());
	}

	@Override
	public final boolean isEmpty()
	{
		// Checks a fresh iterator, so the answer covers the whole result set, not what remains
		// after next calls.
		return !createIterator().hasNext();
	}
	
	@Override
    public final int getSortOrder() 
	{
    	return results.getSortOrder();
    }
	
	@Override
	public final GenericTsiDbEntryIterator<R> copy()
	{
		// Copies the results as well, so the copy iterates independently from the start.
		return new GenericTsiDbEntryIterator<>(results.copy(), entryCreator, resultsMayContainDuplicates);
	}
	
	private final Iterator<Entry_> createIterator()
	{
		return results.getEntryIterator(entryCreator, EntryFilters.getDefaultSdkFilter(jreq), resultsMayContainDuplicates);
	}
}
