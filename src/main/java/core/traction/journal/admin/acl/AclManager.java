package core.traction.journal.admin.acl;

import com.bralatix.sdk.admin.UserDirectory;

/**
 * Defines the contract for the ACL manager for a journal implementation.
 * 
 */
public interface AclManager {

    /**
     * Returns an {@link AclProvider} for the specified user directory.
     * @param userDirectory The directory for which to provide the
     * {@link AclProvider}.
     */
    public AclProvider getAclProvider(final UserDirectory userDirectory);

    /**
     * Hook for the {@link AclManager} to register event listeners for
     * changes to ACLs and groups and take all necessary action.
     */
    public void addAclAndGroupChangeEventListeners();

}
