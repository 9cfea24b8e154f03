package com.bralatix.sdk.data;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured source of data for forms; the class is named by "class". */
public abstract class DataSourceFactory extends ConfiguredElement {
	protected DataSourceFactory(Configuration config) {
		super(config);
	}
}
