/*
 * Project event manager: each project change listener is stored once for lifecycle callbacks and,
 * per property name, for property-change routing in the base class. Create, rename, delete and
 * active-status notifications go to every listener regardless of its property names, while
 * groups_data property changes are suppressed during principal migration.
 */
package core.traction.journal.admin.event;

import core.traction.journal.atom.Project_;

import java.util.Set;

/**
 * Class specific for project event manager.
 * 
 */
public class AbstractProjectEventManager<D, P extends Project_>
    extends AbstractAdminEventManager<D, P, ProjectChangeListener<D, P>>
            implements ProjectEventManager<D, P> {

    private static final String PROP_NAME_GROUPS_DATA = "groups_data";

    /**
     * Registers a listener for project-wide changes.
     */
    @Override
    public void addProjectChangeListener(final Set<String> propertyNames, 
            final ProjectChangeListener<D, P> listener) {
        addChangeListener(propertyNames, listener);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyProjectRename(P source, ProjectRenameEvent<D> e) {
        // Lifecycle notifications are not filtered during principal migration; only the
        // property-change path consults the skip hook.
        for (ProjectChangeListener<D, P> listener : getChangeListeners()) {
            listener.nameChanged(source, e);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyProjectDelete(P source, ProjectDeleteEvent<D> e) {
        for (ProjectChangeListener<D, P> listener : getChangeListeners()) {
            listener.deleted(source, e);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyProjectActiveChange(P source, ProjectActiveChangeEvent<D> e) {
        for (ProjectChangeListener<D, P> listener : getChangeListeners()) {
            listener.activeChanged(source, e);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyProjectCreate(P source, ProjectCreateEvent<D> e) {
        for (ProjectChangeListener<D, P> listener : getChangeListeners()) {
            listener.created(source, e);
        }
    }

    @Override
    protected final boolean skipPropertyChangeNotificationDuringPrincipalMigration(final P source,
            final PropertyChangeEvent<D> event) {
        // Returning true makes the base notifyPropertyChange return before any listener runs; the
        // base calls this hook only while migration is in progress.
        if (PROP_NAME_GROUPS_DATA.equals(event.getName())) {
            return true;
        }
        return false;
    }

}
