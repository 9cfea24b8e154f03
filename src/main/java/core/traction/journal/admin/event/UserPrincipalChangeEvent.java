package core.traction.journal.admin.event;

/** A user's principal changed. */
public class UserPrincipalChangeEvent<D> {
}
