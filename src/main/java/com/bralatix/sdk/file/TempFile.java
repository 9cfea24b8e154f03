package com.bralatix.sdk.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** A temporary file that stands for a file at another path, such as an unsaved draft of it. */
public final class TempFile {
	private final File tempFile;

	public TempFile(File tempFile) {
		this.tempFile = tempFile;
	}

	public String getTempFilePath() {
		return this.tempFile.getPath();
	}

	public Reader getReader(Charset charset) throws IOException {
		return Files.newBufferedReader(this.tempFile.toPath(), charset);
	}

	public String readString(Charset charset) throws IOException {
		return Files.readString(this.tempFile.toPath(), charset);
	}
}
