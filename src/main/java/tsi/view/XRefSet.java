package tsi.view;

import java.util.Set;

import core.traction.Engine;

import tsi.entry;
import tsi.sdk.JournalRequest_;
import tsi.sdk.Reference_;

/** Questions on the references between entries. */
public final class XRefSet {
	private XRefSet() {
	}

	/** Whether the entry fqid has a reference, of a type in typeMask, to or from one of fqids. */
	public static boolean hasOverlappingReferences(Set<Long> fqids, long fqid, JournalRequest_ jreq, int typeMask) {
		entry e = Engine.journal.getEntry(fqid);
		if (e == null) {
			return false;
		}
		for (Reference_ r : e.refs) {
			if ((r.getType().getType() & typeMask) != 0 && fqids.contains(r.getTractionId().getFqid())) {
				return true;
			}
		}
		return false;
	}
}
