package tsi.atom;

import core.traction.journal.atom.TractionId_;

/** The id of a stored entry. */
public final class TsiDbTractionId extends TractionId_ {
	public TsiDbTractionId(long fqid, String name) {
		super(fqid, name);
	}
}
