package com.bralatix.search;

import com.bralatix.sdk.TractionId;

/** The search documents of entries. */
public final class EntryType {
	private EntryType() {
	}

	/** The id of the document of the entry itself, "entry:" and its FQID. */
	public static String getExactEntryDocumentIdForNotification(TractionId id) {
		return "entry:" + id.getFqid();
	}
}
