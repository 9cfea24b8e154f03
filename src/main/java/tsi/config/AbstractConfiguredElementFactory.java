package tsi.config;

import com.bralatix.sdk.Configuration;

import java.util.Map;

/** Base of the factories that load configured elements from folders under the configuration directory. */
public abstract class AbstractConfiguredElementFactory {
	private static final ConfiguredObjectLoadingService LOADER = new DefaultConfiguredObjectLoadingService(true, false);
	private static final ConfiguredObjectLoadingService ALIAS_LOADER = new DefaultConfiguredObjectLoadingService(true, true);

	protected final String configDirectoryPath;

	protected AbstractConfiguredElementFactory(String configDirectoryPath) {
		this.configDirectoryPath = configDirectoryPath;
	}

	protected static ConfiguredObjectLoadingService initLoader() {
		return LOADER;
	}

	protected static ConfiguredObjectLoadingService initLoaderWithAliasSupport() {
		return ALIAS_LOADER;
	}

	/** Loads the plain configurations (default properties) found in the folder. */
	protected static void createConfigurationsForDefaults(ConfiguredObjectLoadingService loader, String directoryPath,
			Map<String, ? super Configuration> name2config) {
		loader.createConfigurations(directoryPath, name2config);
	}
}
