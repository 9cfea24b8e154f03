/*
 * Value naming a folder of configuration files by its path and file extension; getFile makes
 * ConfigurationFile values tied to this folder.
 */
package tsi.config;

import java.nio.file.Path;
import java.util.Objects;

/** A folder of configuration files, relative to a plugin root, and the extension of its files. */
public final class ConfigurationFolder {
	private final Path path;
	private final ConfigurationFile.Extension extension;

	public ConfigurationFolder(Path path, ConfigurationFile.Extension extension) {
		this.path = path;
		this.extension = extension;
	}

	public Path getPath() {
		return this.path;
	}

	public ConfigurationFile.Extension getExtension() {
		return this.extension;
	}

	public ConfigurationFile getFile(String name) {
		return new ConfigurationFile(this, name);
	}

	@Override
	public boolean equals(Object o) {
		// Equal only when both path and extension are equal, so one path with another extension is
		// a different folder.
		return o instanceof ConfigurationFolder f && f.path.equals(this.path) && f.extension.equals(this.extension);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.path, this.extension);
	}

	@Override
	public String toString() {
		return this.path + "/*." + this.extension;
	}
}
