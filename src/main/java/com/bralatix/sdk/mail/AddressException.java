package com.bralatix.sdk.mail;

/** A mail address that can't be parsed. */
public class AddressException extends Exception {
	public AddressException(String message, Throwable cause) {
		super(message, cause);
	}
}
