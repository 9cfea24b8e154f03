package tsi.file;

import com.bralatix.sdk.file.TempFile;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The server's files: here, the temp files that stand for files at given paths, and the data folder's shares. */
public final class TsiDbFiles {
	private final Map<String, TempFile> path2temp = new ConcurrentHashMap<>();
	/** The share root unless setting share_root names another: the data folder's "shares". */
	public final Path shares;

	public TsiDbFiles(Path dataDir) {
		this.shares = dataDir.resolve("shares");
	}

	/** The temp file registered for path, or null. */
	public TempFile getExistingTempFile(String path) {
		return this.path2temp.get(path);
	}
}
