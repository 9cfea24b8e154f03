package com.bralatix.sdk.query;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** A query type defined by a file under query/types. */
public class ConfiguredQueryType extends ConfiguredElement implements QueryType {
	public ConfiguredQueryType(Configuration config) {
		super(config);
	}
}
