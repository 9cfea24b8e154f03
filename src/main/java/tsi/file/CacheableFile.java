package tsi.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A file's text kept in memory until the file is expired. */
public final class CacheableFile {
	private static final Map<File, String> file2text = new ConcurrentHashMap<>();

	private CacheableFile() {
	}

	/** The UTF-8 text of file, read once until expired. */
	public static String getText(File file) throws IOException {
		String text = file2text.get(file);
		if (text == null) {
			text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
			file2text.put(file, text);
		}
		return text;
	}

	/** Drops the kept text of file, so the next read sees the file as it is now. */
	public static void expire(File file) {
		file2text.remove(file);
	}
}
