package com.bralatix.sdk.data;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured group of reference types. */
public abstract class ReferenceBucket extends ConfiguredElement {
	protected ReferenceBucket(Configuration config) {
		super(config);
	}
}
