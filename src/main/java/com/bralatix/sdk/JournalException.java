package com.bralatix.sdk;

/** The journal could not serve a call. */
public class JournalException extends TractionException {
	public JournalException(String message) {
		super(message);
	}
}
