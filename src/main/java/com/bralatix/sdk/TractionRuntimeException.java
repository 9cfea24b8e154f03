/*
 * An unchecked exception whose constructors pass their arguments straight to RuntimeException.
 */
package com.bralatix.sdk;

/** An unchecked failure of the server. */
public class TractionRuntimeException extends RuntimeException {
	public TractionRuntimeException() {
	}

	public TractionRuntimeException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message is the cause's toString, as RuntimeException sets it.
	 */
	public TractionRuntimeException(Throwable cause) {
		super(cause);
	}

	public TractionRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
