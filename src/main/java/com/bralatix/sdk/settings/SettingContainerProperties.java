/*
 * Delegates every property read to the wrapped container properties; subclasses only supply the
 * containing page.
 */
package com.bralatix.sdk.settings;

import com.bralatix.sdk.props.GetProperty;

import java.util.Set;

/** The properties of a named setting container, and the page that holds it. */
public abstract class SettingContainerProperties<T> implements GetProperty {
	private final GetProperty containerProperties;
	private final String containingConfigurationName;

	protected SettingContainerProperties(String alias, GetProperty containerProperties, String containingConfigurationName) {
		// The wrapped properties are required: getProperty and getPropertyNames dereference them
		// directly.
		this.containerProperties = containerProperties;
		this.containingConfigurationName = containingConfigurationName;
	}

	public abstract T getContainingPage();

	public final String getContainingConfigurationName() {
		return containingConfigurationName;
	}

	@Override
	public String getProperty(String name) {
		return containerProperties.getProperty(name);
	}

	@Override
	public Set<String> getPropertyNames() {
		return containerProperties.getPropertyNames();
	}
}
