package tsi.journal;

import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.util.ActiveStatusFilter;

import core.traction.Engine;
import core.traction.journal.RequestModerationParameters;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import tsi.atom.TsiDbProject;
import tsi.entry;

/**
 * The metadata of the journal's entries.
 */
public final class TsiDbMeta {
	/** The entry's date in ms, or 0 if there is no such entry. */
	public long getEntryDateRaw(long fqid) {
		entry e = Engine.journal.getEntry(fqid);
		return e == null ? 0 : e.date;
	}

	public Set<TsiDbProject> getProjectSet(ActiveStatusFilter filter) {
		return Engine.atoms.projects(filter).map(TsiDbProject::new).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public TsiDbEntryInfo getEntryInfo(long fqid, boolean unused) throws EntryOutOfRangeException {
		entry e = Engine.journal.getEntry(fqid);
		if (e == null) {
			throw new EntryOutOfRangeException(fqid);
		}
		return new TsiDbEntryInfo(e);
	}

	/** The entry's metadata as a request with these moderation parameters sees it. */
	public TsiDbEntryInfo getBasicEntryMetadata(long fqid, boolean unused, RequestModerationParameters moderation)
			throws EntryOutOfRangeException {
		return getEntryInfo(fqid, unused);
	}
}
