package com.bralatix.search;

/** The search documents of files. */
public abstract class AbstractFileType {
	private AbstractFileType() {
	}

	/** The document of the file or folder at the path, "file:" and the path. */
	public static DocumentId getDocumentIdForAnyFilePath(String path) {
		return new DocumentId("file:" + path);
	}
}
