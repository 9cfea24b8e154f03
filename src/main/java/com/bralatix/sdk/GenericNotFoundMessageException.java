package com.bralatix.sdk;

/** Something the request names does not exist; the message says what. */
public class GenericNotFoundMessageException extends NotFoundMessageException {
	public GenericNotFoundMessageException(String message) {
		super(message);
	}
}
