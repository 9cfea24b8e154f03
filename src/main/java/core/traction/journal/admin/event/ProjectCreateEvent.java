package core.traction.journal.admin.event;

/** A project was created. */
public class ProjectCreateEvent<D> {
}
