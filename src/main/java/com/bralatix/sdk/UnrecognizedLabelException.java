package com.bralatix.sdk;

/** A rapid-selector expression names no label, type or entry. */
public class UnrecognizedLabelException extends TractionException {
	public UnrecognizedLabelException(String message) {
		super(message);
	}
}
