package tsi.rs;

/** A token that names nothing the lookup may recognise. */
public class RsUnrecognizedException extends RsException {
	public RsUnrecognizedException(String message, boolean partial, String token, String expression) {
		super(message + ": '" + token + "'" + (partial ? " in '" + expression + "'" : ""));
	}
}
