package com.bralatix.sdk.settings;

import com.bralatix.sdk.props.GetProperty;

/** Makes the setting container properties of the pages of one kind. */
public interface SettingContainerPropertiesProvider<T> {
	SettingContainerProperties<T> getContainerProperties(String containerName, GetProperty containerProperties, String containingConfigurationName);
}
