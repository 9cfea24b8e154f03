package com.bralatix.sdk;

/** A journal document (an entry, a file …) could not be loaded. */
public class DocumentLoadFailedException extends JournalException {
	public DocumentLoadFailedException(String message) {
		super(message);
	}

	public DocumentLoadFailedException(Throwable cause) {
		super(String.valueOf(cause.getMessage()));
		initCause(cause);
	}
}
