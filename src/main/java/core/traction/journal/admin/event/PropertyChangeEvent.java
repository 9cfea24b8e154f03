package core.traction.journal.admin.event;

/** A change of one named property; a null name is a flush of all. */
public class PropertyChangeEvent<D> {
	private final String name;

	public PropertyChangeEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
