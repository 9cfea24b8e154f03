package com.bralatix.sdk.edit;

/** A new journal record could not be submitted. */
public class SubmitException extends Exception {
	public SubmitException(String message) {
		super(message);
	}
}
