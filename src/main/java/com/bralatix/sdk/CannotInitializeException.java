package com.bralatix.sdk;

/** Thrown when a part of the server can't be set up. */
public class CannotInitializeException extends TractionRuntimeException {
	public CannotInitializeException(String message) {
		super(message);
	}
}
