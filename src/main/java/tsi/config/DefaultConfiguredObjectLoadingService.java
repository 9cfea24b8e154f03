/*
 * Turns a directory of property files into Configuration objects, then into typed objects keyed by
 * configuration name. Engine.config.loadFiles reads the files, with inheritance and aliasing
 * switched by the constructor flags. createConfigurations separates real configurations from alias
 * entries. createConfiguredObjects then builds each real one and registers it under its own name
 * and each of its aliases. An object that fails to build is logged through the creator's log and
 * skipped, so the rest still load.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.util.JavaFileUtil;
import com.bralatix.sdk.util.StringUtil;
import com.tractionsoftware.commons.util.CollectionsUtil;

import core.traction.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class DefaultConfiguredObjectLoadingService extends ConfiguredObjectLoadingService {

	private final boolean supportsInheritance;
	private final boolean supportsAliasing;
	/**
	 * These options read the final flags on each call and are handed to loadFiles so the file
	 * loader honours them.
	 */
	private final ConfigurationSystem.Options configSystemOptions = new ConfigurationSystem.Options(){
		@Override
		public final boolean supportsInheritance(){
			return DefaultConfiguredObjectLoadingService.this.supportsInheritance;
		}
		@Override
		public final boolean supportsAliasing(){
			return DefaultConfiguredObjectLoadingService.this.supportsAliasing;
		}
	};

	public DefaultConfiguredObjectLoadingService(boolean supportsInheritance, boolean supportsAliasing){
		this.supportsInheritance = supportsInheritance;
		this.supportsAliasing = supportsAliasing;
	}

	@Override
	public final <C> void createConfiguredObjects(ConfigurationSearchParameters searchParams, ConfigurationCreator configCreator, ObjectCreator<C> objectCreator, Map<String, ? super C> results){
		Map<String, Configuration> name2config = new HashMap<String, Configuration>(); // Will load the configurations in here
		Map<String, List<String>> name2aliases = new HashMap<String, List<String>>(); // Will load up the aliases in here (applied at the end so that ordering doesn't matter)
		createConfigurations(searchParams, configCreator, name2config, name2aliases);
		for(Map.Entry<String, Configuration> entry:name2config.entrySet()){
			String configName = entry.getKey();
			Configuration config = entry.getValue();
			C element = this.createConfiguredObject(config, objectCreator);
			// Aliases are removed as their target is handled, so anything left after the loop has
			// no loaded configuration to attach to.
			List<String> aliases = name2aliases.remove(configName);
			if(null == element){
				// A null element means creation failed and was already logged, and its aliases get
				// their own error. For example, a failed "a" with aliases "b" and "c" logs
				// "Aliases for a (b, c) ignored".
				if(!CollectionsUtil.isNullOrEmpty(aliases)){
					ObjectLoadingUtil.logError(objectCreator.getLog(), config, new ConfigurationException(configName + " not loaded."), "Aliases for " + configName + " (" + StringUtil.join(aliases, ", ") + ") ignored");
				}
			} else {
				results.put(configName, element);
				if(!CollectionsUtil.isNullOrEmpty(aliases)){
					for(String alias:aliases){
						// Each alias key maps to the very same element object as the primary name.
						results.put(alias, element);
					}
				}
			}
		}
		if(!name2aliases.isEmpty()){
			for(Map.Entry<String, List<String>> e:name2aliases.entrySet()){
				ObjectLoadingUtil.logError(objectCreator.getLog(), null, new IllegalStateException(), "Aliases " + StringUtil.join(e.getValue(), ", ") + " were never applied because there was no configuration loaded called '" + e.getKey() + "' (which is not supposed to happen).");
			}
		}
	}

	@Override
	public final <C> C createConfiguredObject(Configuration config, ObjectCreator<? extends C> objectCreator){
		// Only RuntimeException is caught. It is logged with its configuration and turned into a
		// null result, while Errors still propagate.
		try {
			return this.createConfiguredObjectAllowError(config, objectCreator);
		} catch(RuntimeException e){
			ObjectLoadingUtil.logError(objectCreator.getLog(), config, e);
			return null;
		}
	}

	@Override
	public final <C> C createConfiguredObjectAllowError(Configuration config, ObjectCreator<? extends C> objectCreator){
		// No catch here, so callers that need the failure itself get the exception.
		return ObjectLoadingUtil.create(config, objectCreator);
	}

	@Override
	public final void createConfigurations(ConfigurationSearchParameters searchParams, ConfigurationCreator configCreator, Map<String, ? super Configuration> results, Map<String, List<String>> name2aliases){

		// Load the properties
		Map<String, LoadedProperties> props = Engine.config.loadFiles(
			JavaFileUtil.removeTrailingSeparator(searchParams.getDirectory().getPath()),
			searchParams.getExtension(),
			searchParams.getBaseScope(),
			this.configSystemOptions
		);

		// Create the configuration, skipping the aliases
		for(Map.Entry<String, LoadedProperties> name2configProps:props.entrySet()){
			String configName = name2configProps.getKey();
			LoadedProperties loaded = name2configProps.getValue();
			// Alias entries are grouped by target name, so one target can collect several aliases.
			// They are attached only in createConfiguredObjects, once every configuration is
			// known.
			if(loaded.isAlias()){
				if(null != name2aliases){
					name2aliases.computeIfAbsent(loaded.getAliasFor(), k -> new ArrayList<String>()).add(loaded.getName());
				} else {
					// Aliases are ignored when no alias map is given
				}
			} else {
				Properties configProps = loaded.getProperties();
				results.put(configName, configCreator.createConfiguration(configName, configProps, null));
			}
		}
	}
}
