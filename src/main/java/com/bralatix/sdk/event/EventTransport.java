package com.bralatix.sdk.event;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured way to carry events; its class is named by the "class" property. */
public abstract class EventTransport extends ConfiguredElement {
	protected EventTransport(Configuration configuration) {
		super(configuration);
	}
}
