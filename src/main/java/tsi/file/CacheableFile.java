package tsi.file;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A file's text kept in memory until the file is expired. */
public final class CacheableFile {
	private static final Map<File, String> file2text = new ConcurrentHashMap<>();

	private CacheableFile() {
	}

	/** Drops the kept text of file, so the next read sees the file as it is now. */
	public static void expire(File file) {
		file2text.remove(file);
	}
}
