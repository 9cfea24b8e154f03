package tsi.config;

import com.bralatix.sdk.util.log.Debug;

import java.nio.file.Path;
import java.util.Map;

/** A file format that configuration folders are read in. */
public abstract class AbstractFormat {
	private final ThreadLocal<Long> started = new ThreadLocal<>();

	/** Reads the folder's files under the plugin root into map, replacing entries of the same file. */
	abstract void loadProperties(PluginFolder plugin, ConfigurationFolder folder, Map<ConfigurationFile, LoadedProperties> map);

	protected final void startTiming() {
		this.started.set(System.nanoTime());
	}

	/** Writes the time since startTiming to the file debug channel. */
	protected final void stopTiming() {
		Long start = this.started.get();
		if (start != null) {
			Debug.file.println(getClass().getSimpleName(), " read a folder in ", (System.nanoTime() - start) / 1_000_000, " ms");
			this.started.remove();
		}
	}

	/** Logs a file or folder that could not be read; loading goes on without it. */
	protected final void report(Path path, Exception e) {
		Debug.logError(e, "Could not read the configuration " + path);
	}
}
