/*
 * Loads the plugin configurations under the plugins folder once, at construction, into a map that
 * getPlugin then reads by name.
 */
package tsi.config;

import com.bralatix.sdk.Plugin;
import com.bralatix.sdk.config.PluginFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The plugins of the "plugins" folder, one file per plugin, named by the plugin's name. */
public final class PluginFactory_ extends AbstractConfiguredElementFactory implements PluginFactory {
	private static final String PLUGINS_DIR = "plugins";

	public static PluginFactory_ createInstance(String configDirectoryPath) {
		return new PluginFactory_(configDirectoryPath);
	}

	/**
	 * Filled only by the constructor and only read afterwards, so lookups see the same set of
	 * plugins.
	 */
	private final Map<String, Plugin> plugins = new HashMap<>();

	private PluginFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
		initLoader().createConfiguredObjects(configDirectoryPath + File.separator + PLUGINS_DIR, Plugin.class, Plugin.class,
				this.plugins);
	}

	@Override
	public Plugin getPlugin(String name) {
		// Null when no plugin was loaded under that name.
		return this.plugins.get(name);
	}
}
