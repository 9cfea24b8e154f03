package tsi.pump;

/** The marker stored on an item the server generated, naming what the item was generated from. */
public final class Inflator {
	/** What an item was generated from. */
	public enum Type {
		ATTACHMENT, GENERAL
	}

	private Inflator() {
	}

	/** ATTACHMENT for a marker of the form "attachment…", else GENERAL. */
	public static Type getEncodingType(String inflator) {
		return inflator.regionMatches(true, 0, "attachment", 0, 10) ? Type.ATTACHMENT : Type.GENERAL;
	}
}
