package com.bralatix.sdk.data;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.User;
import com.bralatix.sdk.config.DataFactory;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.data.schema.Schema;
import com.bralatix.sdk.data.schema.SchemaBuilder;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** A configured form: the fields listed in "fields", each set up by its default field properties. */
public class FormFactory extends ConfiguredElement {
	public FormFactory(Configuration config) {
		super(config);
	}

	/**
	 * Each field edits the entry field named by its "entry_field" property, or the entry field of its own name. The
	 * schema depends only on configuration, which stays as loaded, so it never changes and may be cached.
	 */
	public SchemaBuilder getSchemaBuilder(Context context, GetProperty bootstrapFormProperties, User edit) {
		return new SchemaBuilder() {
			@Override
			public boolean hasChangedSince(Date date) {
				return false;
			}

			@Override
			public Schema build() {
				DataFactory data = ServerConfiguration.getInstance().getDataFactory();
				Map<String, Field> entryField2field = new HashMap<>();
				for (String name : SimpleProperties.loadListSingleProperty(getConfiguration(), "fields")) {
					Configuration props = data.getDefaultFieldProperties(name);
					if (props == null) {
						props = SimpleProperties.getEmptyConfiguration(name);
					}
					entryField2field.put(SimpleProperties.loadString(props, "entry_field", name), new Field(props));
				}
				return new Schema() {
					@Override
					public Field getFieldForEntryField(String entryFieldName) {
						return entryField2field.get(entryFieldName);
					}

					@Override
					public boolean isCacheable() {
						return true;
					}
				};
			}
		};
	}
}
