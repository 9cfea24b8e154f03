package core.traction.sdk.iter;

import com.bralatix.sdk.form.StandardDateRange;
import com.google.common.collect.Iterators;

import core.traction.sdk.EntryResult;

import java.util.Iterator;
import java.util.function.Supplier;

import tsi.sdk.JournalRequest_;

/** The count results after offset of a supplier; the request, its focus range and the dates the results cover are given for reference. */
public class SimpleEntryResultIterator<R extends EntryResult> implements EntryResultIterator<R> {
	private final Supplier<Iterator<R>> results;
	private final int sortOrder;
	private final int offset;
	private final int count;

	public SimpleEntryResultIterator(Supplier<Iterator<R>> results, JournalRequest_ jreq, StandardDateRange focusRange,
			int sortOrder, int offset, int count, Supplier<StandardDateRange> covered) {
		this.results = results;
		this.sortOrder = sortOrder;
		this.offset = offset;
		this.count = count;
	}

	@Override
	public Iterator<R> iterator() {
		Iterator<R> i = this.results.get();
		Iterators.advance(i, this.offset);
		return Iterators.limit(i, this.count);
	}

	@Override
	public int getSortOrder() {
		return this.sortOrder;
	}
}
