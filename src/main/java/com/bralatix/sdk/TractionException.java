package com.bralatix.sdk;

/** A checked failure of an SDK call. */
public class TractionException extends Exception {
	public TractionException(String message) {
		super(message);
	}

	public TractionException(String message, Throwable cause) {
		super(message, cause);
	}
}
