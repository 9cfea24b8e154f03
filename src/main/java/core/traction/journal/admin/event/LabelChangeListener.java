/*
 * Extends the generic property callback with one callback for a label being activated or
 * deactivated.
 */
package core.traction.journal.admin.event;

import core.traction.journal.atom.LabelName_;

/** Told of label changes. */
public interface LabelChangeListener<D, L extends LabelName_> extends PropertyChangeListener<D, L> {
	void activeChanged(L source, LabelActiveChangeEvent<D> e);
}
