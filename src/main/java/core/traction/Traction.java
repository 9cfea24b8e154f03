package core.traction;

/**
 * The running server and the kind of server it is.
 */
public final class Traction {
	/** The kinds of server. */
	public enum Type {
		NORMAL;

		public boolean isNormal() {
			return this == NORMAL;
		}
	}

	private final Type type;

	public Traction(Type type) {
		this.type = type;
	}

	public Type getType() {
		return this.type;
	}
}
