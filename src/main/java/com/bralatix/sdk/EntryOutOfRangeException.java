package com.bralatix.sdk;

/** No entry has the FQID asked for. */
public class EntryOutOfRangeException extends TractionException {
	public EntryOutOfRangeException(long fqid) {
		super("No entry " + fqid);
	}

	public EntryOutOfRangeException(String message) {
		super(message);
	}
}
