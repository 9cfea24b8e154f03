/*
 * Journal-level event manager: journal change listeners register through the shared base, and
 * property changes named groups_data are dropped while the journal is in principal migration,
 * because the base only calls the skip hook during migration.
 */
package core.traction.journal.admin.event;

import core.traction.journal.admin.JournalInfo;

import java.util.Set;

/**
 * Class specific for journal event manager.
 * 
 */
public class AbstractJournalEventManager<D, J extends JournalInfo<J>>
    extends AbstractAdminEventManager<D, J, JournalChangeListener<D, J>>
        implements JournalEventManager<D, J> {

    private static final String PROP_NAME_GROUPS_DATA = "groups_data";

    /**
     * Registers a listener for journal-wide changes.
     */
    @Override
    public void addJournalChangeListener(final Set<String> propertyNames, 
            final JournalChangeListener<D, J> listener) {
        addChangeListener(propertyNames, listener);
    }

    @Override
    protected final boolean skipPropertyChangeNotificationDuringPrincipalMigration(final J source,
            final PropertyChangeEvent<D> event) {
        // Only groups_data is skipped; every other property still reaches its listeners during
        // migration.
        if (PROP_NAME_GROUPS_DATA.equals(event.getName())) {
            return true;
        }
        return false;
    }
    
}
