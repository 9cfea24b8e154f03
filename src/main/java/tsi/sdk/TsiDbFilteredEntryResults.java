/*
 * Pairs a request with its raw result iterator and a flag saying whether results must fall in the
 * request's projects. getEntryIterator builds a lazy chain on each call: it filters by project,
 * optionally drops repeated fqids, creates each entry, and applies the caller's filter. Raw
 * instances come from createForRawResults, and filtered ones come from TsiDbSearchResultsBuilder.
 */
package tsi.sdk;

import com.google.common.collect.Iterators;

import core.traction.sdk.EntryResult;
import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.iter.EntryResultIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/** A request's results, limited to its projects unless raw, turned into entries on each walk. */
public final class TsiDbFilteredEntryResults<R extends EntryResult> {
	private final TsiDbEntriesRequest<?> req;
	private final EntryResultIterator<R> results;
	/**
	 * True only for instances made through TsiDbSearchResultsBuilder, which is when the project
	 * check applies.
	 */
	private final boolean filtered;

	TsiDbFilteredEntryResults(TsiDbEntriesRequest<?> req, EntryResultIterator<R> results, boolean filtered) {
		this.req = req;
		this.results = results;
		this.filtered = filtered;
	}

	/** The results as they are, whatever their projects. */
	public static TsiDbFilteredEntryResults<SimplestEntryResult> createForRawResults(TsiDbLabeledRequest req,
			EntryResultIterator<SimplestEntryResult> results) {
		return new TsiDbFilteredEntryResults<>(req, results, false);
	}

	public TsiDbEntriesRequest<?> getRequest() {
		return this.req;
	}

	public boolean shouldSupportArbitrarySorting() {
		return this.req.supportsArbitrarySorting();
	}

	public int getSortOrder() {
		return this.results.getSortOrder();
	}

	/**
	 * The copy shares the same results iterator object and request.
	 */
	public TsiDbFilteredEntryResults<R> copy() {
		return new TsiDbFilteredEntryResults<>(this.req, this.results, this.filtered);
	}

	/** The entries of the results that pass filter; repeated FQIDs are skipped when mayContainDuplicates. */
	public Iterator<Entry_> getEntryIterator(Function<R, Entry_> creator, Predicate<Entry_> filter, boolean mayContainDuplicates) {
		// A fresh set on each call, so duplicates are dropped within one walk only.
		Set<Long> seen = new HashSet<>();
		// The project test runs first. Because of short-circuiting, an fqid outside the projects
		// is never added to seen. With mayContainDuplicates, fqids 5, 7, 5 yield 5 and 7.
		Iterator<R> i = Iterators.filter(this.results.iterator(), r -> (!this.filtered || this.req.inProjects(r.getFqid()))
				&& (!mayContainDuplicates || seen.add(r.getFqid())));
		// Lazy: an entry is created only as the returned iterator advances, and the filter sees
		// entries only after they are created.
		return Iterators.filter(Iterators.transform(i, creator::apply), filter::test);
	}

	@Override
	public String toString() {
		return (this.filtered ? "filtered results of " : "raw results of ") + this.req;
	}
}
