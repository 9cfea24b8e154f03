/*
 * Carries a directory, a file extension and a search scope fixed at construction, each returned
 * unchanged by its getter.
 */
package tsi.config;

import java.io.File;

/** A directory, an extension and a scope. */
public final class SimplestConfigurationSearchParameters implements ConfigurationSearchParameters {
	/** The .properties files of directoryPath, in the configuration folder and every plugin root. */
	public static SimplestConfigurationSearchParameters withDefaultOptions(String directoryPath) {
		// Wraps the path as given, with no check that it exists; PLUGINS_HOME_AND_ROOT is the same
		// scope that i18nFactory_ passes for its own folder.
		return new SimplestConfigurationSearchParameters(new File(directoryPath), ConfigurationFile.PROPERTIES,
				ConfigurationSearchScope.PLUGINS_HOME_AND_ROOT);
	}

	private final File directory;
	private final ConfigurationFile.Extension extension;
	private final ConfigurationSearchScope baseScope;

	/**
	 * No argument is checked for null; each is stored as given.
	 */
	public SimplestConfigurationSearchParameters(File directory, ConfigurationFile.Extension extension,
			ConfigurationSearchScope baseScope) {
		this.directory = directory;
		this.extension = extension;
		this.baseScope = baseScope;
	}

	@Override
	public File getDirectory() {
		return this.directory;
	}

	@Override
	public ConfigurationFile.Extension getExtension() {
		return this.extension;
	}

	@Override
	public ConfigurationSearchScope getBaseScope() {
		return this.baseScope;
	}
}
