package com.bralatix.sdk.admin;

/**
 * A new password breaks the server's password rules.
 */
public class IllegalPasswordException extends Exception {
	public IllegalPasswordException(String message) {
		super(message);
	}
}
