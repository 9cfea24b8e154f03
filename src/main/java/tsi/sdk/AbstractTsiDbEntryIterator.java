package tsi.sdk;

import com.bralatix.sdk.iter.EntryIterator;

import tsi.admin.TsiDbJournalInfo;

/** Base of the entry iterators over a journal store for a request. */
public abstract class AbstractTsiDbEntryIterator implements EntryIterator {
	protected final TsiDbJournalInfo journalInfo;
	protected final JournalRequest_ jreq;

	protected AbstractTsiDbEntryIterator(TsiDbJournalInfo journalInfo, JournalRequest_ jreq) {
		this.journalInfo = journalInfo;
		this.jreq = jreq;
	}

	@Override
	public abstract AbstractTsiDbEntryIterator copy();
}
