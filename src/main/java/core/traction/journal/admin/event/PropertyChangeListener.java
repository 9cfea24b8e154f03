package core.traction.journal.admin.event;

/** Told when a property of an admin object changes. */
public interface PropertyChangeListener<D, S> {
	void propertyChanged(S source, PropertyChangeEvent<D> event);
}
