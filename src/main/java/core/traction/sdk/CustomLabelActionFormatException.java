package core.traction.sdk;

/** A custom label action's settings are wrong, in field 1 (the name), 2 (the labels added) or 3 (those removed). */
public class CustomLabelActionFormatException extends Exception {
	public CustomLabelActionFormatException(String message, int field) {
		super(message);
	}
}
