package com.bralatix.sdk;

/** A file attached to an entry. */
public interface Attachment {
	/** The entry it is attached to. */
	TractionId getTractionId();

	String getFilename();

	String getURL(TractionUrlGenerator urlgen);

	int getVersion();

	long getByteSize();

	/** The size for people, e.g. "1.5 KB". */
	String getFormattedSize();

	String getMimetype();

	/** The icon of its kind of file, or null. */
	Icon getIcon(CJournalRequest jreq);
}
