/*
 * Lists the entries whose update time lies in the request's focus range. Each entry is kept with
 * that time and ordered newest update first by getResults itself.
 */
package tsi.sdk;

import core.traction.sdk.iter.EntryResultIterator;

import java.util.Comparator;

import tsi.admin.TsiDbJournalInfo;

/** The entries of the request's projects updated in its focus range, last updated first. */
public final class TsiDbUpdatedRequest extends TsiDbEntriesRequest<TsiDbUpdatedEntryResult> {
	private TsiDbUpdatedRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		super(info, jreq);
	}

	public static TsiDbUpdatedRequest createInstance(TsiDbJournalInfo info, JournalRequest_ jreq) {
		return new TsiDbUpdatedRequest(info, jreq);
	}

	@Override
	public boolean supportsArbitrarySorting() {
		// The results already carry their own order by update time, so arbitrary sorting is turned
		// off.
		return false;
	}

	@Override
	public EntryResultIterator<TsiDbUpdatedEntryResult> getResults() {
		// An updated value of 0 is skipped. Sorting by the negated time puts the newest first:
		// 300, 100, 200 become 300, 200, 100.
		return results(entries(e -> e.updated != 0 && getModifiedJournalRequest().getFocusRange().contains(e.updated))
				.map(e -> new TsiDbUpdatedEntryResult(e.id.getFqid(), e.updated))
				.sorted(Comparator.comparingLong(r -> -r.updated())).toList(), 2);
	}
}
