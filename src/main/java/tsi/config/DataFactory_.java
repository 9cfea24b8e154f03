/*
 * Loads the data-layer configuration found under a "data" subdirectory of the config directory and
 * serves it by name: form factories, field types, data source factories, default field properties,
 * and label-name and reference buckets. The constructor fills each lookup map once. While it does
 * so, this instance is chained in as the bootstrap configuration's data factory. After
 * construction the plain maps are only read, and name lookups return null for a null or unknown
 * name. Schemas are built on demand from a form's SchemaBuilder, and cacheable ones are kept per
 * form name in a concurrent cache.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.Resource;
import com.bralatix.sdk.User;
import com.bralatix.sdk.config.DataFactory;
import com.bralatix.sdk.data.DataSourceFactory;
import com.bralatix.sdk.data.Field;
import com.bralatix.sdk.data.FieldType;
import com.bralatix.sdk.data.FormFactory;
import com.bralatix.sdk.data.LabelNameBucket;
import com.bralatix.sdk.data.ReferenceBucket;
import com.bralatix.sdk.data.schema.Schema;
import com.bralatix.sdk.data.schema.SchemaBuilder;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.SdlFactory;
import com.bralatix.sdk.util.JavaFileUtil;
import com.bralatix.sdk.util.log.Debug;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import tsi.sdk.data.LabelNameBucket_;
import tsi.sdk.data.ReferenceBucket_;

public final class DataFactory_
extends AbstractConfiguredElementFactory
implements DataFactory
{
	/**
	 * Directory layout built by the path getters below: data/forms, data/sources,
	 * data/labelnamebuckets and data/referencebuckets sit under the config directory, while field
	 * types and default props sit one level deeper, in data/field/types and data/field/props.
	 */
	private static final String DATA_DIR = "data";
	private static final String FORMS_DIR = "forms";
	private static final String SOURCES_DIR = "sources";
	private static final String FIELD_DIR = "field";
	private static final String FIELD_TYPES_DIR = "types";
	private static final String FIELD_DEFAULT_PROPERTIES_DIR = "props";
	private static final String LABEL_NAME_BUCKETS_DIR = "labelnamebuckets";
	private static final String REFERENCE_BUCKETS_DIR = "referencebuckets";

	public static final DataFactory_ createInstance(String configDirectoryPath){
		return new DataFactory_(configDirectoryPath);
	}

	/**
	 * A new creator is made on each call and bound to the given error writer, with
	 * LabelNameBucket_ passed as the default type and "class" as the property name.
	 */
	private static final ObjectCreator<LabelNameBucket> getLabelNameBucketCreator(PrintWriter errors){
		return DefaultConfiguredElementCreator.createInstance(LabelNameBucket.class, LabelNameBucket_.class, "class", errors);
	}

	private static final ObjectCreator<ReferenceBucket> getReferenceBucketCreator(PrintWriter errors){
		return DefaultConfiguredElementCreator.createInstance(ReferenceBucket.class, ReferenceBucket_.class, "class", errors);
	}

	/**
	 * Wraps the current bootstrap configuration so that getDataFactory answers with this instance
	 * while the wrapper is in the chain.
	 */
	private final BootstrapConfiguration_ getChainedBootstrapConfiguration(BootstrapConfiguration_ current){
		return new StaticForwardingBootstrapConfiguration(current){
			@Override
			public final DataFactory getDataFactory(){
				return DataFactory_.this;
			}
		};
	}

	/**
	 * These lookup tables are keyed by configuration name. When the loading service applies
	 * aliases, alias keys map to the same object. They are written only by initImpl during
	 * construction.
	 */
	private final Map<String, FormFactory> formFactories;
	private final Map<String, DataSourceFactory> sourceFactories;
	private final Map<String, FieldType> types;
	private final Map<String, Configuration> defaultFieldConfigurations;
	/**
	 * This map is concurrent because, unlike the others, getSchema writes to it after
	 * construction, possibly from several threads at once.
	 */
	private final ConcurrentMap<String, Schema> schemaCache;
	private final Map<String, LabelNameBucket> standardLabelNameBuckets;
	private final Map<String, ReferenceBucket> standardReferenceBuckets;

	private DataFactory_(String configDirectoryPath){
		super(configDirectoryPath);
		this.formFactories = new HashMap<String, FormFactory>();
		this.sourceFactories = new HashMap<String, DataSourceFactory>();
		this.types = new HashMap<String, FieldType>();
		this.defaultFieldConfigurations = new HashMap<String, Configuration>();
		this.schemaCache = new ConcurrentHashMap<String, Schema>();
		this.standardLabelNameBuckets = new HashMap<String, LabelNameBucket>();
		this.standardReferenceBuckets = new HashMap<String, ReferenceBucket>();
		// The chain is opened only around initImpl, and try-with-resources closes the Resource
		// when loading ends, whether it ends normally or by an exception.
		try(Resource resource = BootstrapConfiguration_.chain(this::getChainedBootstrapConfiguration)){
			this.initImpl();
		}
	}

	public final String getFormsDirectoryPath(){
		return JavaFileUtil.getDescendantPathSpec(this.getDataDirectoryPath(), FORMS_DIR);
	}

	public final String getFieldTypesDirectoryPath(){
		return JavaFileUtil.getDescendantPathSpec(this.getFieldDirectoryPath(), FIELD_TYPES_DIR);
	}

	public final String getSourcesDirectoryPath(){
		return JavaFileUtil.getDescendantPathSpec(this.getDataDirectoryPath(), SOURCES_DIR);
	}

	public final String getFieldDefaultPropsDirectoryPath(){
		return JavaFileUtil.getDescendantPathSpec(this.getFieldDirectoryPath(), FIELD_DEFAULT_PROPERTIES_DIR);
	}

	public final String getLabelNameBucketsDirectoryPath(){
		return JavaFileUtil.getDescendantPathSpec(this.getDataDirectoryPath(), LABEL_NAME_BUCKETS_DIR);
	}

	public final String getReferenceBucketsDirectoryPath(){
		return JavaFileUtil.getDescendantPathSpec(this.getDataDirectoryPath(), REFERENCE_BUCKETS_DIR);
	}

	private final String getDataDirectoryPath(){
		return JavaFileUtil.getDescendantPathSpec(this.configDirectoryPath, DATA_DIR);
	}

	private final String getFieldDirectoryPath(){
		return JavaFileUtil.getDescendantPathSpec(this.getDataDirectoryPath(), FIELD_DIR);
	}

	/**
	 * Loads in a fixed order: forms, field types, sources, default field configurations, then the
	 * two bucket kinds. Each step calls initLoader() afresh and fills its own map. The fourth
	 * argument to createConfiguredObjects is the default type: FormFactory.class for forms, null
	 * for types and sources, and the underscore implementations for buckets.
	 */
	private final void initImpl(){

		// Load the FormFactory objects
		{
			String formFactoriesDir = this.getFormsDirectoryPath();
			this.initLoader().createConfiguredObjects(formFactoriesDir, FormFactory.class, FormFactory.class, this.formFactories);
		}

		// Load the FieldType objects
		{
			String fieldTypesDir = this.getFieldTypesDirectoryPath();
			this.initLoader().createConfiguredObjects(fieldTypesDir, FieldType.class, null, this.types);
		}

		// Load the DataSourceFactory objects
		{
			String dataSourcesDir = this.getSourcesDirectoryPath();
			this.initLoader().createConfiguredObjects(dataSourcesDir, DataSourceFactory.class, null, this.sourceFactories);
		}

		// Load the default field configurations
		{
			String fieldDefaultPropsDir = this.getFieldDefaultPropsDirectoryPath();
			// Default field properties stay as raw Configuration objects keyed by name and are
			// never turned into typed objects.
			createConfigurationsForDefaults(this.initLoader(), fieldDefaultPropsDir, this.defaultFieldConfigurations);
		}

		// Load the LabelNameBucket objects
		{
			String labelNameBucketsDir = this.getLabelNameBucketsDirectoryPath();
			this.initLoader().createConfiguredObjects(
				labelNameBucketsDir,
				LabelNameBucket.class,
				LabelNameBucket_.class,
				this.standardLabelNameBuckets
			);
		}

		// Load the ReferenceBucket objects
		{
			String referenceBucketsDir = this.getReferenceBucketsDirectoryPath();
			this.initLoader().createConfiguredObjects(
				referenceBucketsDir,
				ReferenceBucket.class,
				ReferenceBucket_.class,
				this.standardReferenceBuckets
			);
		}
	}

	@Override
	public final FormFactory getFormFactory(String name){
		// A null name returns null before the map is touched. getDataSourceFactory below has no
		// such check and passes the name straight to the map.
		if(null == name){
			return null;
		} else {
			return this.formFactories.get(name);
		}
	}

	@Override
	public final List<FormFactory> getSelectableFormFactories(){
		// Which factories count as selectable is decided by ConfigurationUtils. The input order is
		// HashMap value order, which Java leaves unspecified.
		return ConfigurationUtils.getSelectable(this.formFactories.values());
	}

	@Override
	public final DataSourceFactory getDataSourceFactory(String name){
		return this.sourceFactories.get(name);
	}

	@Override
	public final FieldType getFieldType(String typeName){
		if(null == typeName){
			return null;
		} else {
			return this.types.get(typeName);
		}
	}

	@Override
	public final LabelNameBucket getCatchAllLabelNameBucket(){
		// The catch-all buckets are just standard buckets loaded under the fixed names "tags",
		// "system" and "relationships". Each getter returns null if no configuration with that
		// name was loaded.
		return this.getLabelNameBucket("tags");
	}

	@Override
	public final LabelNameBucket getSystemCatchAllLabelNameBucket(){
		return this.getLabelNameBucket("system");
	}

	@Override
	public final LabelNameBucket getLabelNameBucket(String name){
		if(null == name){
			return null;
		} else {
			return this.standardLabelNameBuckets.get(name);
		}
	}

	@Override
	public final LabelNameBucket createLabelNameBucket(Configuration config){
		// This overload reports errors to the Debug.forms writer.
		return this.createLabelNameBucket(config, Debug.forms);
	}

	@Override
	public final LabelNameBucket createLabelNameBucket(Configuration config, PrintWriter errors){
		// Builds a bucket from an ad hoc configuration instead of looking one up. The result is
		// not added to standardLabelNameBuckets, so getLabelNameBucket will not find it later.
		return this.initLoader().createConfiguredObject(config, getLabelNameBucketCreator(errors));
	}

	@Override
	public final ReferenceBucket getCatchAllReferenceBucket(){
		return this.getReferenceBucket("relationships");
	}

	@Override
	public final ReferenceBucket getReferenceBucket(String name){
		if(null == name){
			return null;
		} else {
			return this.standardReferenceBuckets.get(name);
		}
	}

	@Override
	public final ReferenceBucket createReferenceBucket(Configuration config){
		return this.createReferenceBucket(config, Debug.forms);
	}

	@Override
	public final ReferenceBucket createReferenceBucket(Configuration config, PrintWriter errors){
		// As with label-name buckets, the new bucket is not stored in standardReferenceBuckets.
		return this.initLoader().createConfiguredObject(config, getReferenceBucketCreator(errors));
	}

	@Override
	public final Configuration getDefaultFieldProperties(String fieldName){
		if(null == fieldName){
			return null;
		} else {
			return this.defaultFieldConfigurations.get(fieldName);
		}
	}

	@Override
	public final Field getFieldForEntryField(Context context, EntryClass entryClass, String entryFieldName){
		// Uses the entry class's edit form with empty bootstrap properties and the context user.
		// If that form is null, getSchema returns null and so does this method. A cached schema
		// for the form may be reused.
		Schema schema = this.getSchema(context, entryClass.getEditEntryFormFactory(), SimpleProperties.emptyGetProperty(), context.getUser());
		if(null != schema){
			return schema.getFieldForEntryField(entryFieldName);
		}
		return null; // Unable to figure out how to edit the entry
	}

	@Override
	public final boolean definitionHasChangedSince(Context context, FormFactory form, Date date){
		// The builder is asked for with null bootstrap properties and user, only to learn whether
		// the definition changed since the date. A form with no builder throws instead of
		// returning false.
		SchemaBuilder builder = form.getSchemaBuilder(context, null, null);
		if(null == builder){
			throw new NullPointerException("Unable to find a SchemaBuilder for the '" + form.getName() + "' FormFactory.");
		} else {
			return builder.hasChangedSince(date);
		}
	}

	@Override
	public final boolean layoutHasChangedSince(Context context, FormFactory form, Date date){
		// The "sdl" property holds the layout reference. Missing or all-blank means no layout, so
		// it counts as unchanged: for example, "  " trims to empty and the method returns false.
		String layoutHtmlSdl = SimpleProperties.loadTrimmedOrEmpty(form.getConfiguration(), "sdl");
		if(layoutHtmlSdl.isEmpty()){
			return false; // No layout
		} else {
			SdlFactory sdl = context.getSdlFactory();
			return sdl.isReferenceModifiedSince(sdl.createReference(layoutHtmlSdl), date);
		}
	}

	/**
	 * The cache is keyed only by form name. A hit ignores bootstrapFormProperties and edit, so one
	 * cached schema is shared by every user. Uncacheable schemas are rebuilt on every call.
	 */
	@Override
	public final Schema getSchema(Context context, FormFactory form, GetProperty bootstrapFormProperties, User edit) throws ConfigurationException {
		if(null == form){
			return null;
		} else {
			String formName = form.getName();
			Schema fromCache = this.schemaCache.get(formName);
			if(null != fromCache){
				Debug.forms.println("Using cached schema for ", formName, " -> ", fromCache);
				return fromCache;
			} else {

				// Create it "fresh"
				Schema schema = this.createSchema(context, form, bootstrapFormProperties, edit);

				// Cache it if possible...
				if(schema.isCacheable()){
					// If another thread cached a schema for this name first, putIfAbsent returns
					// it. That copy is returned and the one just built is dropped, so every caller
					// ends up with the same cached instance.
					Schema existingSchema = this.schemaCache.putIfAbsent(formName, schema);
					if(null == existingSchema){
						Debug.forms.println("Cached schema for ", formName, " -> " , schema);
					} else {
						schema = existingSchema;
						Debug.forms.println("Using freshly-cached schema for ", formName, " -> " , schema);
					}
				} else {
					Debug.forms.println("Using uncacheable schema for ", formName, " -> " , schema);
				}
				return schema;
			}
		}
	}

	/**
	 * A form with no SchemaBuilder throws ConfigurationException. The message includes this
	 * factory's toString.
	 */
	private final Schema createSchema(Context context, FormFactory form, GetProperty bootstrapFormProperties, User edit) throws ConfigurationException {
		SchemaBuilder builder = form.getSchemaBuilder(context, bootstrapFormProperties, edit);
		if(null == builder){
			throw new ConfigurationException("Unable to determine how to create a form Schema for the " + form.getName() + " form (" + this + ").");
		} else {
			return builder.build();
		}
	}
}
