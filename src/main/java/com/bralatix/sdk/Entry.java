package com.bralatix.sdk;

/**
 * An entry of the journal, as loaded for a request.
 */
public interface Entry {
	boolean isPreview();

	EntryClass getEntryClass();
}
