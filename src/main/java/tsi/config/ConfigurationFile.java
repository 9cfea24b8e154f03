package tsi.config;

import java.util.Objects;

/** One configuration file of a folder, known by its name without extension. */
public final class ConfigurationFile {
	/** The extension of configuration files. */
	public static final class Extension {
		private final String extension;

		public Extension(String extension) {
			this.extension = extension;
		}

		/** The extension of the file at path ("" if it has none). */
		public static Extension get(String path) {
			String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
			int dot = name.lastIndexOf('.');
			return new Extension(dot < 0 ? "" : name.substring(dot + 1));
		}

		/** Whether files with this extension hold .properties text: .properties files and file templates. */
		public boolean isPropertiesFormat() {
			return "properties".equals(this.extension) || "template".equals(this.extension);
		}

		/** Whether a file name ends in this extension. */
		public boolean matches(String fileName) {
			return fileName.endsWith("." + this.extension);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Extension e && e.extension.equals(this.extension);
		}

		@Override
		public int hashCode() {
			return this.extension.hashCode();
		}

		@Override
		public String toString() {
			return this.extension;
		}
	}

	public static final Extension PROPERTIES = new Extension("properties");
	public static final Extension TEMPLATE = new Extension("template");

	private final ConfigurationFolder folder;
	private final String name;

	public ConfigurationFile(ConfigurationFolder folder, String name) {
		this.folder = folder;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ConfigurationFile f && f.folder.equals(this.folder) && f.name.equals(this.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.folder, this.name);
	}

	@Override
	public String toString() {
		return this.folder + "/" + this.name;
	}
}
