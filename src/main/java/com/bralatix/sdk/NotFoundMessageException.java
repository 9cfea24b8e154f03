package com.bralatix.sdk;

/** Thrown when a named or addressed resource does not exist; its message can be shown to the user. */
public class NotFoundMessageException extends MessageException {
	public NotFoundMessageException(String message) {
		super(message);
	}
}
