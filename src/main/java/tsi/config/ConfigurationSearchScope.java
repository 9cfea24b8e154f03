package tsi.config;

/**
 * Which roots a configuration search covers. The server's home and root configuration folder are
 * one folder here, the configuration directory; plugin roots are the folders under its plugins/.
 */
public enum ConfigurationSearchScope {
	/** The configuration directory, then every plugin root; a plugin's file replaces one of the same name. */
	PLUGINS_HOME_AND_ROOT,
	/** The configuration directory only. */
	HOME_AND_ROOT,
	/** The configuration directory only. */
	ROOT_ONLY;

	public boolean includesPlugins() {
		return this == PLUGINS_HOME_AND_ROOT;
	}
}
