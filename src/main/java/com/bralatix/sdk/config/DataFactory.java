/*
 * Interface to the data configuration: forms, field types, data sources and buckets by name, new
 * buckets made from a configuration, and the schema and change checks for a form. It extends
 * EntryFieldFactory, which declares no methods of its own.
 */
package com.bralatix.sdk.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.User;
import com.bralatix.sdk.data.DataSourceFactory;
import com.bralatix.sdk.data.Field;
import com.bralatix.sdk.data.FieldType;
import com.bralatix.sdk.data.FormFactory;
import com.bralatix.sdk.data.LabelNameBucket;
import com.bralatix.sdk.data.ReferenceBucket;
import com.bralatix.sdk.data.schema.Schema;
import com.bralatix.sdk.props.GetProperty;

import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

/** Forms, field types, data sources, buckets and form schemas. */
public interface DataFactory extends EntryFieldFactory {
	FormFactory getFormFactory(String name);

	List<FormFactory> getSelectableFormFactories();

	DataSourceFactory getDataSourceFactory(String name);

	FieldType getFieldType(String typeName);

	LabelNameBucket getCatchAllLabelNameBucket();

	LabelNameBucket getSystemCatchAllLabelNameBucket();

	LabelNameBucket getLabelNameBucket(String name);

	LabelNameBucket createLabelNameBucket(Configuration config);

	/**
	 * Same as the overload above, but also takes a PrintWriter named errors.
	 */
	LabelNameBucket createLabelNameBucket(Configuration config, PrintWriter errors);

	ReferenceBucket getCatchAllReferenceBucket();

	ReferenceBucket getReferenceBucket(String name);

	ReferenceBucket createReferenceBucket(Configuration config);

	ReferenceBucket createReferenceBucket(Configuration config, PrintWriter errors);

	/**
	 * FormFactory's schema builder calls this for each name in its "fields" list, and falls back
	 * to an empty configuration when it returns null.
	 */
	Configuration getDefaultFieldProperties(String fieldName);

	Field getFieldForEntryField(Context context, EntryClass entryClass, String entryFieldName);

	boolean definitionHasChangedSince(Context context, FormFactory form, Date date);

	boolean layoutHasChangedSince(Context context, FormFactory form, Date date);

	/**
	 * Unlike the other lookups here, this one is declared to throw ConfigurationException.
	 */
	Schema getSchema(Context context, FormFactory form, GetProperty bootstrapFormProperties, User edit) throws ConfigurationException;
}
