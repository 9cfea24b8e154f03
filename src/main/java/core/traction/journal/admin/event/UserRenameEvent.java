package core.traction.journal.admin.event;

/** A user was renamed. */
public class UserRenameEvent<D> {
}
