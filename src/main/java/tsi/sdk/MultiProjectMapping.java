package tsi.sdk;

import com.bralatix.sdk.EntryOutOfRangeException;

import core.traction.Engine;
import core.traction.journal.RequestModerationParameters;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import tsi.atom.TsiDbProject;
import tsi.daterange;

/** Maps indices of the date-ordered (oldest first) entries of several projects to FQIDs. */
public class MultiProjectMapping extends EntryMapping {
	private final List<Long> fqids;

	public MultiProjectMapping(Set<TsiDbProject> projects, RequestModerationParameters moderationParams) {
		super(moderationParams);
		this.fqids = projects.stream().flatMap(p -> p.getChronFqids().stream())
				.sorted(Comparator.comparingLong(Engine.meta::getEntryDateRaw).thenComparingLong(f -> f)).toList();
	}

	/** Sets the indices from the raw dates. */
	@Override
	public void cvtDateRange(daterange range) {
		range.startind = firstAfter(range.startDateRaw + 1);
		range.stopind = firstAfter(range.endDateRaw);
	}

	private int firstAfter(long date) {
		int i = 0;
		while (i < this.fqids.size() && Engine.meta.getEntryDateRaw(this.fqids.get(i)) < date) {
			i++;
		}
		return i;
	}

	@Override
	public long cvtIndex2Fqmessid(int index) throws EntryOutOfRangeException {
		if (index < 0 || index >= this.fqids.size()) {
			throw new EntryOutOfRangeException(index);
		}
		return this.fqids.get(index);
	}

	/** Whether the entry is still in the journal. */
	@Override
	public boolean includeFqmessid(long fqid) {
		return Engine.journal.getEntry(fqid) != null;
	}
}
