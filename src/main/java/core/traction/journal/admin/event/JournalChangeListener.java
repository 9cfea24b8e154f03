package core.traction.journal.admin.event;

import core.traction.journal.admin.JournalInfo;

/** Told of journal setting changes. */
public interface JournalChangeListener<D, J extends JournalInfo<J>> extends PropertyChangeListener<D, J> {
}
