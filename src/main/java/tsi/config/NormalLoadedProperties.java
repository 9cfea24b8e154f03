/*
 * Holds one file's name and properties as they were read, and keeps the folder only so that
 * toString can show where they came from.
 */
package tsi.config;

import java.util.Properties;

/** Properties read from a file as they are. */
public final class NormalLoadedProperties extends LoadedProperties {
	private final ConfigurationFolder folder;
	private final String name;
	private final Properties properties;

	public NormalLoadedProperties(ConfigurationFolder folder, String name, Properties properties) {
		this.folder = folder;
		this.name = name;
		this.properties = properties;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Properties getProperties() {
		return this.properties;
	}

	@Override
	public String toString() {
		// Shows the folder's own text before the name, in place of the class name that the base
		// class uses.
		return this.folder + ":" + this.name;
	}
}
