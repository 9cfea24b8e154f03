package com.bralatix.sdk.data;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** One field of a form, set up by its field properties. */
public class Field extends ConfiguredElement {
	public Field(Configuration config) {
		super(config);
	}
}
