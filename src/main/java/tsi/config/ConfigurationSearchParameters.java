package tsi.config;

import java.io.File;

/** Where to look for configuration files and which ones to take. */
public interface ConfigurationSearchParameters {
	File getDirectory();

	ConfigurationFile.Extension getExtension();

	ConfigurationSearchScope getBaseScope();
}
