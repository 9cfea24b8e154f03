package com.bralatix.sdk.config;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.query.QueryType;

/** Query types and query-type groups by name. */
public interface QueryTypeFactory {
	QueryType getQueryType(String name);

	ConfiguredElement getQueryTypeGroup(String name);
}
