package core.traction.sdk;

import com.bralatix.sdk.Label;
import com.bralatix.sdk.LabelName;

import java.util.Collection;
import java.util.Set;

import tsi.sdk.Context_;

/** Asks for entries by the labels they carry: all of them, or any when matchAll is false. */
public final class LabelsQueryImpl<L extends LabelName> {
	private final Set<L> labels;
	private final boolean matchAll;

	private LabelsQueryImpl(Set<L> labels, boolean matchAll) {
		this.labels = labels;
		this.matchAll = matchAll;
	}

	public static <L extends LabelName> LabelsQueryImpl<L> createInstance(Context_ ctx, Label.Status status, Set<L> labels,
			Class<L> type, boolean matchAll) {
		return new LabelsQueryImpl<>(labels, matchAll);
	}

	public Set<L> getLabels() {
		return this.labels;
	}

	/** Whether an entry with these labels answers the query. */
	public boolean matches(Collection<? extends LabelName> entryLabels) {
		return this.matchAll ? entryLabels.containsAll(this.labels) : this.labels.stream().anyMatch(entryLabels::contains);
	}
}
