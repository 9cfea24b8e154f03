package com.bralatix.sdk.data;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured group of label names. */
public abstract class LabelNameBucket extends ConfiguredElement {
	protected LabelNameBucket(Configuration config) {
		super(config);
	}
}
