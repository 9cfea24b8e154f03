package core.traction.journal.admin.event;

import core.traction.journal.admin.JournalInfo;

import java.util.Set;

/**
 * Defines the contract for journal event manager.
 *
 */
public interface JournalEventManager<D, J extends JournalInfo<J>>
    extends AdminEventManager<D, J> {

    /**
     * Registers a listener for journal-wide changes.
     */
    public void addJournalChangeListener(Set<String> propertyNames, JournalChangeListener<D, J> listener);

}
