package core.traction.journal.admin.event;

/** A project was deleted. */
public class ProjectDeleteEvent<D> {
}
