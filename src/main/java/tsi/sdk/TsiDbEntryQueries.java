/*
 * Base for the store's query layer, with one method per kind of listing. Each method returns
 * TsiDbFilteredEntryResults whose result type matches the listing kind. TsiDbEntryIterators calls
 * these methods and turns the results into entries with the matching creator.
 */
package tsi.sdk;

import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;

/** The results of each kind of journal query for a request; null where the kind doesn't apply. */
public abstract class TsiDbEntryQueries {
	/**
	 * The journal whose entries the subclass queries.
	 */
	protected final TsiDbJournalInfo journalInfo;

	protected TsiDbEntryQueries(TsiDbJournalInfo journalInfo) {
		this.journalInfo = journalInfo;
	}

	public abstract TsiDbFilteredEntryResults<SimplestEntryResult> getSearchResults(JournalRequest_ jreq);

	public abstract TsiDbFilteredEntryResults<TsiDbLabelsChangedEntryResult> getLabelsChangedResults(JournalRequest_ jreq,
			LabelsQueryImpl<TsiDbLabelName> query);

	public abstract TsiDbFilteredEntryResults<SimplestEntryResult> getLabelNameResults(JournalRequest_ jreq,
			LabelsQueryImpl<TsiDbLabelName> query);

	public abstract TsiDbFilteredEntryResults<SimplestEntryResult> getMetaRequestResults(JournalRequest_ jreq);

	public abstract TsiDbFilteredEntryResults<SimplestEntryResult> getChronRequestResults(JournalRequest_ jreq);

	/**
	 * Updated and active-thread listings carry their own result types, which TsiDbEntryIterators
	 * pairs with the updated and active-thread creators.
	 */
	public abstract TsiDbFilteredEntryResults<TsiDbUpdatedEntryResult> getUpdatedRequestResults(JournalRequest_ jreq);

	public abstract TsiDbFilteredEntryResults<TsiDbActiveThreadsEntryResult> getActiveThreadRequestResults(JournalRequest_ jreq);
}
