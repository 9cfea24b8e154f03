package core.traction.journal.admin.event;

/** A user's password changed. */
public class UserPasswordChangeEvent<D> {
}
