package com.bralatix.sdk;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;

import java.util.Comparator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import tsi.config.SpecialConfigurationProperty;

/** An object built from one configuration, named after it. */
public abstract class ConfiguredElement {
	private static final Comparator<ConfiguredElement> DESCENDING_PRIORITY =
			Comparator.comparingInt(ConfiguredElement::getPriority).reversed();

	/** Highest priority first. */
	public static Comparator<ConfiguredElement> getDescendingPriorityOrderComparator() {
		return DESCENDING_PRIORITY;
	}

	/** The value of a property that must be set and not blank. */
	protected static String getRequiredNonBlankProperty(Configuration config, String name) {
		String value = config.getProperty(name);
		if (StringUtils.isBlank(value)) {
			throw new ConfigurationException("The property " + name + " of " + config.getName() + " must not be blank.");
		}
		return value;
	}

	private final Configuration config;

	public ConfiguredElement(Configuration config) {
		this.config = config;
	}

	public Configuration getConfiguration() {
		return this.config;
	}

	public String getName() {
		return this.config.getName();
	}

	/** The file this element was loaded from. */
	public String getPath() {
		return this.config.getProperty(SpecialConfigurationProperty.FILEPATH.key);
	}

	/** Whether the file came from a plugin folder rather than the configuration folder itself. */
	public boolean isFromPlugin() {
		return this.config.getProperty(SpecialConfigurationProperty.PLUGIN.key) != null;
	}

	public String getDescription() {
		return this.config.getProperty("description");
	}

	public int getPriority() {
		return SimpleProperties.loadInt(this.config, "priority", 0);
	}

	/** Whether users may choose this element in lists. */
	public boolean isSelectable() {
		return SimpleProperties.loadBoolean(this.config, "selectable", true);
	}

	/** The settings a file template stored in this element's file, or null. */
	public Map<String, String> getSettingValues() {
		return null;
	}

	/** The file template this element's file was generated from, or null. */
	public String getTemplateName() {
		Map<String, String> settings = getSettingValues();
		return settings == null ? null : settings.get("__template");
	}

	/** The properties shown for this element in admin pages. */
	public GetProperty getDisplayProperties() {
		return this.config;
	}

	public String simpleToString() {
		return getClass().getSimpleName() + ":" + getName();
	}

	@Override
	public String toString() {
		return simpleToString();
	}
}
