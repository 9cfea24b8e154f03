package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

import java.util.Map;

/** A configured element that is just its file: any configuration file, or one generated from a file template. */
public class ConfigFile extends ConfiguredElement {
	public ConfigFile(Configuration config) {
		super(config);
	}

	/** The settings a file template stored in the file; empty when there are none. */
	@Override
	public Map<String, String> getSettingValues() {
		return FileTemplate_.getTemplateSettings(getPath());
	}
}
