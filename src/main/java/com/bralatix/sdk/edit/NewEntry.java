package com.bralatix.sdk.edit;

import com.bralatix.sdk.TractionId;

/** A new entry or comment, to be submitted to the journal. */
public interface NewEntry {
	void setTitle(String title);

	/** Writes the entry to the journal; returns its id. */
	TractionId submit() throws SubmitException;
}
