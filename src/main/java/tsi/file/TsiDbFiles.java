package tsi.file;

import com.bralatix.sdk.file.TempFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The server's files: here, the temp files that stand for files at given paths. */
public final class TsiDbFiles {
	private final Map<String, TempFile> path2temp = new ConcurrentHashMap<>();

	/** The temp file registered for path, or null. */
	public TempFile getExistingTempFile(String path) {
		return this.path2temp.get(path);
	}
}
