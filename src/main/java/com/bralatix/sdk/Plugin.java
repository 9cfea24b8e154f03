package com.bralatix.sdk;

import com.bralatix.sdk.props.SimpleProperties;

/** An installed plugin, configured by name. */
public class Plugin extends ConfiguredElement {
	public Plugin(Configuration configuration) {
		super(configuration);
	}

	/** Property "enabled", true unless set. */
	public boolean isEnabled() {
		return SimpleProperties.loadBoolean(getConfiguration(), "enabled", true);
	}
}
