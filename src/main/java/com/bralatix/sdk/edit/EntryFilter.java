package com.bralatix.sdk.edit;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A configured filter that entry editing can offer. */
public class EntryFilter extends ConfiguredElement {
	public EntryFilter(Configuration configuration) {
		super(configuration);
	}
}
