package com.bralatix.sdk;

/** The user may not do what the request asks; the message can be shown to the user. */
public class ForbiddenException extends MessageException {
	public ForbiddenException(String message) {
		super(message);
	}
}
