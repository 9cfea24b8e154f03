package tsi.atom;

import core.traction.journal.atom.LabelName_;
import core.traction.journal.atom.Project_;

/** A label name as the journal store sees it. */
public final class TsiDbLabelName extends LabelName_ {
	public TsiDbLabelName(Project_ project, String name) {
		super(project, name);
	}
}
