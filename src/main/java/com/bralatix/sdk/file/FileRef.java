package com.bralatix.sdk.file;

import com.bralatix.sdk.AuthenticationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** An open reference to a file or folder of a file repository; close it when done. */
public class FileRef implements AutoCloseable {
	private final Path path;

	public FileRef(Path path) {
		this.path = path;
	}

	/** Creates the folder with its missing parents. */
	public void mkdirs() throws FileException, AuthenticationException {
		try {
			Files.createDirectories(path);
		} catch (IOException e) {
			throw new FileException(this, e);
		}
	}

	public boolean exists() throws AuthenticationException {
		return Files.exists(path);
	}

	@Override
	public void close() {
	}
}
