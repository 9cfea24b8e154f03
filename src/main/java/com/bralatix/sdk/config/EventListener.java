package com.bralatix.sdk.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** The public face of one configured event listener. */
public abstract class EventListener extends ConfiguredElement {
	protected EventListener(Configuration configuration) {
		super(configuration);
	}
}
