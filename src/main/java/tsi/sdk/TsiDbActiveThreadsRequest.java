package tsi.sdk;

import core.traction.sdk.iter.EntryResultIterator;

import java.util.Comparator;

import tsi.admin.TsiDbJournalInfo;
import tsi.entry;

/**
 * The entries of the request's projects with replies (incoming references), whose thread was last
 * active (the entry or its newest reply) in the focus range, most recently active first.
 */
public final class TsiDbActiveThreadsRequest extends TsiDbEntriesRequest<TsiDbActiveThreadsEntryResult> {
	private TsiDbActiveThreadsRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		super(info, jreq);
	}

	public static TsiDbActiveThreadsRequest createInstance(TsiDbJournalInfo info, JournalRequest_ jreq) {
		return new TsiDbActiveThreadsRequest(info, jreq);
	}

	@Override
	public boolean supportsArbitrarySorting() {
		return false;
	}

	private long lastActivity(entry e) {
		long last = e.date;
		for (Reference_ r : e.refs) {
			entry src = r.isIncoming() ? getJournalInfo().getDb().getEntry(r.source().getFqid()) : null;
			last = src == null ? last : Math.max(last, src.date);
		}
		return last;
	}

	@Override
	public EntryResultIterator<TsiDbActiveThreadsEntryResult> getResults() {
		return results(entries(e -> e.refs.stream().anyMatch(Reference_::isIncoming))
				.map(e -> new TsiDbActiveThreadsEntryResult(e.id.getFqid(), lastActivity(e)))
				.filter(r -> getModifiedJournalRequest().getFocusRange().contains(r.lastActivity()))
				.sorted(Comparator.comparingLong(r -> -r.lastActivity())).toList(), 2);
	}
}
