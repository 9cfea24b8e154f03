package core.traction.journal.admin.event;

/** A user was (de)activated. */
public class UserActiveChangeEvent<D> {
}
