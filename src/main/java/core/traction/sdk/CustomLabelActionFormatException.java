package core.traction.sdk;

/** A custom label action's settings are wrong; field tells which: 1 the name, 2 the labels added, 3 those removed. */
public class CustomLabelActionFormatException extends Exception {
	private final int field;

	public CustomLabelActionFormatException(String message, int field) {
		super(message);
		this.field = field;
	}

	public int getField() {
		return this.field;
	}
}
