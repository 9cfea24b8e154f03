package tsi.sdk;

import com.bralatix.sdk.Label;

import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.iter.EntryResultIterator;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;
import tsi.entry;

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

	/** Null unless the request's search is active and its URL names labels; an entry must carry one of them. */
	public static TsiDbLabeledRequest createInstanceForModifiedRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		if (!jreq.isSearchActive()) {
			return null;
		}
		Set<TsiDbLabelName> labels = jreq.getEffectiveProjects().stream()
				.flatMap(p -> jreq.getRequestedLabels().stream().map(l -> new TsiDbLabelName(p, l)))
				.collect(Collectors.toCollection(LinkedHashSet::new));
		return createInstance(info, jreq, LabelsQueryImpl.createInstance(jreq.ctx, Label.Status.CURRENT, labels, TsiDbLabelName.class, false));
	}

	static Set<TsiDbLabelName> labels(entry e) {
		return e.labels.stream().map(l -> new TsiDbLabelName(core.traction.Engine.atoms.getProject(e.id.getProjectId()), l))
				.collect(Collectors.toSet());
	}

	@Override
	public EntryResultIterator<SimplestEntryResult> getResults() {
		return results(entries(e -> this.query.matches(labels(e))).map(e -> SimplestEntryResult.createInstance(e.id.getFqid())).toList(), 2);
	}

	@Override
	public String toString() {
		return super.toString() + " labeled " + this.query.getLabels();
	}
}
