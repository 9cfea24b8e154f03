package tsi.sdk;

import com.bralatix.sdk.Label;

import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.iter.EntryResultIterator;


import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;

/** The entries that carry the labels of a query. */
public final class TsiDbLabeledRequest extends TsiDbEntriesRequest<SimplestEntryResult> {
	private final LabelsQueryImpl<TsiDbLabelName> query;

	private TsiDbLabeledRequest(TsiDbJournalInfo info, JournalRequest_ jreq, LabelsQueryImpl<TsiDbLabelName> query) {
		super(info, jreq);
		this.query = query;
	}

	/** Null when there is no query or it names no label. */
	public static TsiDbLabeledRequest createInstance(TsiDbJournalInfo info, JournalRequest_ jreq, LabelsQueryImpl<TsiDbLabelName> query) {
		return query == null || query.getLabels().isEmpty() ? null : new TsiDbLabeledRequest(info, jreq, query);
	}

	/** Null unless the request's search is active and it asks for labels; an entry must carry one of them. */
	public static TsiDbLabeledRequest createInstanceForModifiedRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		if (!jreq.isSearchActive()) {
			return null;
		}
		return createInstance(info, jreq, LabelsQueryImpl.createInstance(jreq.ctx, Label.Status.CURRENT, jreq.getRequestedLabels(), TsiDbLabelName.class, false));
	}

	@Override
	public EntryResultIterator<SimplestEntryResult> getResults() {
		return results(entries(e -> this.query.matches(e.getLabelNames())).map(e -> SimplestEntryResult.createInstance(e.id.getFqid())).toList(), 2);
	}

	@Override
	public String toString() {
		return super.toString() + " labeled " + this.query.getLabels();
	}
}
