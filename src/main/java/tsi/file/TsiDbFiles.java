package tsi.file;

import com.bralatix.sdk.file.TempFile;

import java.nio.file.Path;

/** The server's files: the data folder's shares; no temp files are registered for paths. */
public final class TsiDbFiles {
	/** The share root unless setting share_root names another: the data folder's "shares". */
	public final Path shares;

	public TsiDbFiles(Path dataDir) {
		this.shares = dataDir.resolve("shares");
	}

	/** The temp file registered for path: none is, so null. */
	public TempFile getExistingTempFile(String path) {
		return null;
	}
}
