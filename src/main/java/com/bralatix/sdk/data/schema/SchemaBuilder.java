package com.bralatix.sdk.data.schema;

import java.util.Date;

/** Builds the schema of a form. */
public interface SchemaBuilder {
	boolean hasChangedSince(Date date);

	Schema build();
}
