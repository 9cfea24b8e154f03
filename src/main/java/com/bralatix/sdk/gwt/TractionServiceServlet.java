package com.bralatix.sdk.gwt;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** The base of the configured GWT RPC services; each subclass has a public (Configuration) constructor. */
public abstract class TractionServiceServlet extends ConfiguredElement {
	protected TractionServiceServlet(Configuration config) {
		super(config);
	}
}
