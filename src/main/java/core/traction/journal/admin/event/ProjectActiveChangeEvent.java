package core.traction.journal.admin.event;

/** A project was (de)activated. */
public class ProjectActiveChangeEvent<D> {
}
