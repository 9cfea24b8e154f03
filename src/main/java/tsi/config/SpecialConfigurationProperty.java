package tsi.config;

import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

/**
 * Properties with a meaning to the configuration system. The normal metadata ones are added to
 * every loaded file; ALIAS_FOR and INHERITS are written in files.
 */
public enum SpecialConfigurationProperty {
	/** The path of the file the configuration was read from. */
	FILEPATH("__filepath", true),
	/** The name of the plugin whose folder held the file; unset for the configuration directory itself. */
	PLUGIN("__plugin", true),
	/** Makes the file an alias: its name stands for the configuration named here. */
	ALIAS_FOR("alias_for", false),
	/** The configuration of the same folder whose properties this one takes as defaults. */
	INHERITS("inherits", false);

	public final String key;
	private final boolean normalMetaData;

	SpecialConfigurationProperty(String key, boolean normalMetaData) {
		this.key = key;
		this.normalMetaData = normalMetaData;
	}

	/** @param plugin the root the file was found in, or null */
	public static void addNormalMetaDataProperties(PluginFolder plugin, Path file, Properties props) {
		props.setProperty(FILEPATH.key, file.toString());
		if (plugin != null && plugin.getPluginName() != null) {
			props.setProperty(PLUGIN.key, plugin.getPluginName());
		}
	}

	public static void removeNormalMetaDataProperties(Map<?, ?> props) {
		for (SpecialConfigurationProperty p : values()) {
			if (p.normalMetaData) {
				props.remove(p.key);
			}
		}
	}
}
