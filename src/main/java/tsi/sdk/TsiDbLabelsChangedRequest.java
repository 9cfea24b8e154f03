package tsi.sdk;

import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.iter.EntryResultIterator;

import java.util.Set;
import java.util.stream.Collectors;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;

/**
 * The entries that got labels of a query in the focus range; the store keeps no later label
 * changes, so an entry's labels count as added when it was made.
 */
public final class TsiDbLabelsChangedRequest extends TsiDbEntriesRequest<TsiDbLabelsChangedEntryResult> {
	private final LabelsQueryImpl<TsiDbLabelName> query;

	private TsiDbLabelsChangedRequest(TsiDbJournalInfo info, JournalRequest_ jreq, LabelsQueryImpl<TsiDbLabelName> query) {
		super(info, jreq);
		this.query = query;
	}

	/** Null when there is no query or it names no label. */
	public static TsiDbLabelsChangedRequest createInstance(TsiDbJournalInfo info, JournalRequest_ jreq, LabelsQueryImpl<TsiDbLabelName> query) {
		return query == null || query.getLabels().isEmpty() ? null : new TsiDbLabelsChangedRequest(info, jreq, query);
	}

	@Override
	public EntryResultIterator<TsiDbLabelsChangedEntryResult> getResults() {
		return results(entries(e -> getModifiedJournalRequest().getFocusRange().contains(e.date)).map(e -> {
			Set<TsiDbLabelName> added = e.getLabelNames().stream().filter(this.query.getLabels()::contains)
					.collect(Collectors.toSet());
			return new TsiDbLabelsChangedEntryResult(e.id.getFqid(), added);
		}).filter(r -> !r.added().isEmpty()).toList(), 2);
	}
}
