package tsi.config;

import java.nio.file.Path;

/** A root that holds configuration folders: the configuration directory itself or a plugin's folder. */
public final class PluginFolder {
	private final Path path;
	private final String pluginName;

	/** @param pluginName null for the configuration directory itself */
	public PluginFolder(Path path, String pluginName) {
		this.path = path;
		this.pluginName = pluginName;
	}

	public Path getPath() {
		return this.path;
	}

	/** The plugin's name, or null for the configuration directory itself. */
	public String getPluginName() {
		return this.pluginName;
	}

	@Override
	public String toString() {
		return this.path.toString();
	}
}
