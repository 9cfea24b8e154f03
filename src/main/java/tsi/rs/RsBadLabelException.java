package tsi.rs;

/** A label token with no name. */
public class RsBadLabelException extends RsException {
	public RsBadLabelException(String label) {
		super("Bad label: " + label);
	}
}
