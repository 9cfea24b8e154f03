package com.bralatix.sdk.file;

/** A file operation failed on the file it names. */
public class FileException extends Exception {
	private final FileRef file;

	public FileException(FileRef file, Throwable cause) {
		super(cause.getMessage(), cause);
		this.file = file;
	}

	/** The file the operation failed on, or null. */
	public FileRef getFile() {
		return file;
	}
}
