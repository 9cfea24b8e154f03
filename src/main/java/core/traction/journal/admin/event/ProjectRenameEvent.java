package core.traction.journal.admin.event;

/** A project was renamed. */
public class ProjectRenameEvent<D> {
}
