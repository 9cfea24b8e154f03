package core.traction.journal.atom;

/**
 * A user of the journal.
 */
public class User_ {
	private final String name;

	public User_(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
