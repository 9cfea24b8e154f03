package com.bralatix.sdk.token;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/**
 * A configured set of renderers for the tokens of entry text.
 */
public class TokenRendererSet extends ConfiguredElement {
	public TokenRendererSet(Configuration config) {
		super(config);
	}
}
