package com.bralatix.sdk.data;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured type of form field; the class is named by "class". */
public abstract class FieldType extends ConfiguredElement {
	protected FieldType(Configuration config) {
		super(config);
	}
}
