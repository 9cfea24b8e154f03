package com.bralatix.sdk;

import com.bralatix.sdk.file.FileRef;

/** A file or folder of a file repository, as seen by a request. */
public interface File {
	/** What the user may do with the file. */
	interface Permissions {
		boolean canDescribe();
	}

	Context getContext();

	boolean isDirectory();

	Permissions getPermissions();

	/** The URL of the file's content (urlgen null: the context's). */
	String getDirectURL(TractionUrlGenerator urlgen);

	/** The URL of the page that shows the file (urlgen null: the context's). */
	String getDisplayURL(TractionUrlGenerator urlgen);

	/** The entry that describes the file, or null. */
	Entry getDescriptionEntry(CJournalRequest jreq) throws AuthenticationException, JournalException;

	FileRef getFileRef();
}
