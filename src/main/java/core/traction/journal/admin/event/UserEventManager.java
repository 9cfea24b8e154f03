package core.traction.journal.admin.event;

import core.traction.journal.atom.User_;

import java.util.Set;

/**
 * Defines the contract for user event manager.
 * 
 */
public interface UserEventManager<D, U extends User_>
    extends AdminEventManager<D, U> {

    /**
     * Registers a listener for user-wide changes.
     */
    public void addUserChangeListener(Set<String> propertyNames, UserChangeListener<D, U> listener);

    /**
     * Notifies listeners that a user has been created.
     */
    public void notifyUserCreate(U source, UserCreateEvent<D> e);

    /**
     * Notifies listeners that a user has been renamed.
     */
    public void notifyUserRename(U source, UserRenameEvent<D> e);

    /**
     * Notifies listeners for active status changes for a user.
     */
    public void notifyUserActiveChange(U source, UserActiveChangeEvent<D> e);

    /**
     * Notifies listeners that a user's password has been changed.
     */
    public void notifyUserPasswordChange(U source, UserPasswordChangeEvent<D> e);

    /**
     * Notifies listeners that a user's principal has changed.
     */
    public void notifyUserPrincipalChange(U source, UserPrincipalChangeEvent<D> e);

}
