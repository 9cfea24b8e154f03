/*
 * Declares, for each kind of result a request yields, a factory for functions that turn those
 * results into Entry_ objects. Most kinds come in two forms, one taking the query object and one
 * taking just the journal request. Subclasses supply every factory, and this base only holds the
 * journal info they share.
 */
package tsi.sdk;

import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;

import java.util.function.Function;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;

/** Turn each kind of result into entries. */
public abstract class TsiDbEntryCreators {
	/**
	 * Set once at construction, and subclasses reach it directly.
	 */
	protected final TsiDbJournalInfo journalInfo;

	protected TsiDbEntryCreators(TsiDbJournalInfo journalInfo) {
		this.journalInfo = journalInfo;
	}

	public abstract Function<SimplestEntryResult, Entry_> getNormalEntryCreator(TsiDbEntriesRequest<?> req);

	public abstract Function<SimplestEntryResult, Entry_> getNormalEntryCreator(JournalRequest_ jreq);

	public abstract Function<SimplestEntryResult, Entry_> getExactEntryCreator(TsiDbEntriesRequest<?> req);

	public abstract Function<SimplestEntryResult, Entry_> getExactEntryCreator(JournalRequest_ jreq);

	public abstract Function<TsiDbUpdatedEntryResult, Entry_> getUpdatedEntryCreator(TsiDbEntriesRequest<?> req);

	public abstract Function<TsiDbUpdatedEntryResult, Entry_> getUpdatedEntryCreator(JournalRequest_ jreq);

	public abstract Function<SimplestEntryResult, Entry_> getLabeledEntryCreator(TsiDbLabeledRequest req,
			LabelsQueryImpl<TsiDbLabelName> query);

	public abstract Function<SimplestEntryResult, Entry_> getLabeledEntryCreator(JournalRequest_ jreq,
			LabelsQueryImpl<TsiDbLabelName> query);

	/**
	 * Added/removed results have only the request-based form, unlike the kinds above.
	 */
	public abstract Function<TsiDbLabelsChangedEntryResult, Entry_> getAddedRemovedEntryCreator(JournalRequest_ jreq);

	public abstract Function<TsiDbActiveThreadsEntryResult, Entry_> getActiveThreadEntryCreator(
			TsiDbEntriesRequest<TsiDbActiveThreadsEntryResult> req);

	public abstract Function<TsiDbActiveThreadsEntryResult, Entry_> getActiveThreadEntryCreator(JournalRequest_ jreq);
}
