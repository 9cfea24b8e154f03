package com.bralatix.sdk.data.schema;

import com.bralatix.sdk.data.Field;

/** The fields of a form. */
public interface Schema {
	/** The field that edits the named entry field, or null. */
	Field getFieldForEntryField(String entryFieldName);

	/** Whether the schema may be kept and reused for its form. */
	boolean isCacheable();
}
