package core.traction.journal.admin.event;

import core.traction.journal.atom.Project_;

import java.util.Set;

/**
 * Defines the contract for project event manager.
 * 
 */
public interface ProjectEventManager<D, P extends Project_>
    extends AdminEventManager<D, P> {

    /**
     * Registers a listener for project-wide changes.
     */
    public void addProjectChangeListener(Set<String> propertyNames, ProjectChangeListener<D, P> listener);

    /**
     * Notifies listeners that a project has been created.
     */
    public void notifyProjectCreate(P source, ProjectCreateEvent<D> e);

    /**
     * Notifies listeners that a project has been renamed.
     */
    public void notifyProjectRename(P source, ProjectRenameEvent<D> e);

    /**
     * Notifies listeners that a project has been deleted.
     */
    public void notifyProjectDelete(P source, ProjectDeleteEvent<D> e);

    /**
     * Notifies listeners for active status changes for a project.
     */
    public void notifyProjectActiveChange(P source, ProjectActiveChangeEvent<D> e);

}
