package tsi.file;

import java.io.File;

/** The cache of files' texts: this server keeps none, so every read sees the file as it is. */
public final class CacheableFile {
	private CacheableFile() {
	}

	/** Drops the kept text of file; there is none to drop. */
	public static void expire(File file) {
	}
}
