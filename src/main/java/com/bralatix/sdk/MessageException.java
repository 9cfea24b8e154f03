package com.bralatix.sdk;

/** A failure whose message is shown to the user. */
public class MessageException extends RuntimeException {
	public MessageException(String message) {
		super(message);
	}

	public MessageException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
