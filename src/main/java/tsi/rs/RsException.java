package tsi.rs;

/** A rapid-selector expression could not be read (unchecked: callers such as CustomLabelAction_ handle it as a RuntimeException). */
public class RsException extends RuntimeException {
	public RsException(String message) {
		super(message);
	}
}
