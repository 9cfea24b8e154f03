/*
 * Adds callbacks to property changes for creating, renaming, activating, password and principal
 * changes, each receiving the user and a typed event.
 */
package core.traction.journal.admin.event;

import core.traction.journal.atom.User_;

/** Told of user changes. */
public interface UserChangeListener<D, U extends User_> extends PropertyChangeListener<D, U> {
	void created(U source, UserCreateEvent<D> e);

	void nameChanged(U source, UserRenameEvent<D> e);

	void activeChanged(U source, UserActiveChangeEvent<D> e);

	void passwordChanged(U source, UserPasswordChangeEvent<D> e);

	void principalChanged(U source, UserPrincipalChangeEvent<D> e);
}
