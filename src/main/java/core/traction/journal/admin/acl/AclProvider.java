package core.traction.journal.admin.acl;

/** The access control lists of one user directory. */
public interface AclProvider {
}
