package core.traction.journal.admin.event;

/** A label was (de)activated. */
public class LabelActiveChangeEvent<D> {
}
