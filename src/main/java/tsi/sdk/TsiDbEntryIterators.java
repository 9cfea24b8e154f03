/*
 * Base for the entry listings of one journal store. Subclasses provide the public create methods,
 * usually by taking filtered results from the queries and passing them to the protected helpers.
 * Each helper pairs the results with the creator that matches their result kind and wraps them in
 * a GenericTsiDbEntryIterator. wrapEntryIterator then reads that iterator into a list, sorts the
 * list by date when the options ask for it, and returns a list-backed iterator.
 */
package tsi.sdk;

import com.bralatix.sdk.Entry;
import com.bralatix.sdk.form.StandardDateRange;
import com.bralatix.sdk.iter.EntryIterator;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;

import core.traction.Engine;
import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.StandardIteratorWrapperOption;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.function.Supplier;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;

/** The entry listings of one journal store. */
public abstract class TsiDbEntryIterators {
	/**
	 * Shared with the queries and creators given at construction; subclasses reach all three
	 * through these fields.
	 */
	protected final TsiDbJournalInfo journalInfo;
	protected final TsiDbEntryQueries queries;
	protected final TsiDbEntryCreators creators;

	protected TsiDbEntryIterators(TsiDbJournalInfo journalInfo, TsiDbEntryQueries queries, TsiDbEntryCreators creators) {
		this.journalInfo = journalInfo;
		this.queries = queries;
		this.creators = creators;
	}

	public abstract EntryIterator createEntryIterator(JournalRequest_ jreq);

	public abstract EntryIterator createLabeledEntryIterator(JournalRequest_ jreq, LabelsQueryImpl<TsiDbLabelName> query);

	public abstract EntryIterator createLabelsChangedEntryIterator(JournalRequest_ jreq, LabelsQueryImpl<TsiDbLabelName> query);

	public abstract EntryIterator createUpdatedEntryIterator(JournalRequest_ jreq);

	public abstract EntryIterator createActiveThreadsEntryIterator(JournalRequest_ jreq);

	public abstract EntryIterator createLabeledEntryIteratorForLabelUsage(JournalRequest_ jreq, TsiDbLabelName labelName,
			List<Long> resultFqids);

	protected final EntryIterator createEntryIterator(TsiDbFilteredEntryResults<SimplestEntryResult> results) {
		return wrapEntryIterator(new GenericTsiDbEntryIterator<>(results, this.creators.getNormalEntryCreator(results.getRequest()), false), results);
	}

	protected final EntryIterator createUpdatedEntryIterator(TsiDbFilteredEntryResults<TsiDbUpdatedEntryResult> results) {
		return wrapEntryIterator(new GenericTsiDbEntryIterator<>(results, this.creators.getUpdatedEntryCreator(results.getRequest()), false), results);
	}

	@SuppressWarnings("unchecked")
	protected final EntryIterator createActiveThreadsEntryIterator(TsiDbFilteredEntryResults<TsiDbActiveThreadsEntryResult> results) {
		// The cast is not checked at run time, so the caller must pass results that were built
		// from an active-thread request.
		return wrapEntryIterator(new GenericTsiDbEntryIterator<>(results, this.creators.getActiveThreadEntryCreator(
				(TsiDbEntriesRequest<TsiDbActiveThreadsEntryResult>) results.getRequest()), false), results);
	}

	/** The iterator's entries, sorted by date in the request's sort order when its options say so. */
	protected final EntryIterator wrapEntryIterator(GenericTsiDbEntryIterator<?> iter, TsiDbFilteredEntryResults<?> results) {
		// Every entry is created here, up front. The optional sort and the returned iterator both
		// work on this list.
		List<Entry> entries = Lists.newArrayList(iter.copy());
		// Without APPLY_SORT_ORDER the list keeps the order the results came in, and the results'
		// own sort order is reported.
		int sortOrder = results.getSortOrder();
		if (iter.getWrapOptions().contains(StandardIteratorWrapperOption.APPLY_SORT_ORDER)) {
			sortOrder = results.getRequest().getModifiedJournalRequest().getSortOrder();
			Comparator<Entry> byDate = Comparator.comparing(Entry::getDate);
			// Order 1 puts the oldest date first, and any other value puts the newest first. For
			// example, dates 3, 1, 2 become 1, 2, 3 for order 1 and 3, 2, 1 otherwise.
			entries.sort(sortOrder == 1 ? byDate : byDate.reversed());
		}
		return new ListEntryIterator(entries, sortOrder);
	}

	/** The date range that the entries of fqids span, computed once when first asked. */
	protected final Supplier<StandardDateRange> getCoveredDateRangeSupplier(Context_ ctx, List<Long> fqids, boolean sorted) {
		// Guava's memoize computes the range on the first get and returns that same value on later
		// gets.
		return Suppliers.memoize(() -> {
			// A sorted list holds its extreme dates at its two ends, so only those two ids are
			// looked up. With a single fqid, getFirst and getLast are the same id.
			LongSummaryStatistics dates = (sorted && !fqids.isEmpty() ? List.of(fqids.getFirst(), fqids.getLast()) : fqids)
					.stream().mapToLong(Engine.meta::getEntryDateRaw).summaryStatistics();
			// An empty list yields null. The range ends at the latest date and spans whole days
			// between min and max plus one: a 36-hour spread gives 1 + 1 = 2 days, and equal dates
			// give 1.
			return dates.getCount() == 0 ? null
					: new StandardDateRange(new Date(dates.getMax()), (int) ((dates.getMax() - dates.getMin()) / 86400000L) + 1);
		});
	}

	/**
	 * The cursor sits in a one-element array, so this immutable record can still advance. The
	 * component named getSortOrder gives the record an accessor of that name.
	 */
	private record ListEntryIterator(List<Entry> entries, int getSortOrder, int[] at) implements EntryIterator {
		ListEntryIterator(List<Entry> entries, int sortOrder) {
			this(entries, sortOrder, new int[1]);
		}

		@Override
		public boolean hasNext() {
			return this.at[0] < this.entries.size();
		}

		@Override
		public Entry next() {
			// Returns the entry at the cursor and then advances the cursor. Past the end, List.get
			// throws IndexOutOfBoundsException.
			return this.entries.get(this.at[0]++);
		}

		@Override
		public void reset() {
			this.at[0] = 0;
		}

		@Override
		public int size() {
			return this.entries.size();
		}

		@Override
		public EntryIterator copy() {
			// The copy shares the same list but has its own cursor at 0, so copies walk it
			// independently.
			return new ListEntryIterator(this.entries, this.getSortOrder);
		}
	}
}
