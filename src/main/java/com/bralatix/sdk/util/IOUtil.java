package com.bralatix.sdk.util;

import com.bralatix.sdk.util.log.Debug;

import java.io.Closeable;
import java.io.IOException;

/** Input and output helpers. */
public final class IOUtil {
	/** An operation that may fail with an IOException. */
	@FunctionalInterface
	public interface IOOperation {
		void run() throws IOException;
	}

	private IOUtil() {
	}

	/** Closes c if not null; a failure is logged. */
	public static void close(Closeable c) {
		if (c != null) {
			runIOOperationSafe(c::close);
		}
	}

	/** Runs op; an IOException is logged, not thrown. */
	public static void runIOOperationSafe(IOOperation op) {
		try {
			op.run();
		} catch (IOException e) {
			Debug.logError(e, "I/O operation failed.");
		}
	}
}
