package core.traction.journal.admin.event;

/** A user was created. */
public class UserCreateEvent<D> {
}
