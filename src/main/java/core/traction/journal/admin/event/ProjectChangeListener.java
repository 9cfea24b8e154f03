/*
 * Adds create, rename, delete and activation callbacks to property changes, each given the project
 * and its typed event.
 */
package core.traction.journal.admin.event;

import core.traction.journal.atom.Project_;

/** Told of project changes. */
public interface ProjectChangeListener<D, P extends Project_> extends PropertyChangeListener<D, P> {
	void created(P source, ProjectCreateEvent<D> e);

	void nameChanged(P source, ProjectRenameEvent<D> e);

	void deleted(P source, ProjectDeleteEvent<D> e);

	void activeChanged(P source, ProjectActiveChangeEvent<D> e);
}
