/*
 * Loads configured objects and configurations from property files. The four abstract methods do
 * the actual searching, configuration building and object creation. The final overloads only
 * assemble their arguments and delegate to them. A directory path becomes
 * SimplestConfigurationSearchParameters, the configuration creator is always
 * NormalConfigurationCreator.withNoDefaults(), and a super class plus default class is wrapped in
 * a DefaultConfiguredElementCreator. The single-object paths first turn a name and a property map
 * into a Configuration, then pass it to createConfiguredObject.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.file.TempFile;
import com.bralatix.sdk.util.JavaFileUtil;

import core.traction.Engine;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class ConfiguredObjectLoadingService
{
    /**
     * Implementations put each created object into the caller's map; its value type may be any
     * supertype of C, so one map can collect objects of several kinds.
     */
    public abstract <C> void createConfiguredObjects(final ConfigurationSearchParameters searchParameters,
            final ConfigurationCreator configurationCreator, final ObjectCreator<C> objectCreator,
            final Map<String, ? super C> name2configured);

    public abstract <C> C createConfiguredObject(final Configuration config, final ObjectCreator<? extends C> objectCreator);

    /**
     * Takes the same arguments as createConfiguredObject; how a failing creation is treated is
     * left to the implementation.
     */
    public abstract <C> C createConfiguredObjectAllowError(final Configuration config,
            final ObjectCreator<? extends C> objectCreator);

    /**
     * The shown overloads pass null for tag2names, so callers that don't need tags rely on it
     * being optional.
     */
    public abstract void createConfigurations(final ConfigurationSearchParameters searchParameters,
            final ConfigurationCreator configurationCreator, final Map<String, ? super Configuration> name2config,
            final Map<String, List<String>> tag2names);

    public final <C> void createConfiguredObjects(final String directoryPath, final Class<C> superClass,
            final Class<? extends C> defaultClass, final Map<String, ? super C> name2configured)
    {
        // This variant leaves the file type and search scope to the defaults chosen by
        // withDefaultOptions, unlike the overload below that sets them explicitly.
        final SimplestConfigurationSearchParameters searchParams = SimplestConfigurationSearchParameters
                .withDefaultOptions(directoryPath);

        createConfiguredObjects(searchParams, NormalConfigurationCreator.withNoDefaults(),
                DefaultConfiguredElementCreator.createInstance(superClass, defaultClass),
                name2configured);
    }

    public final <C> void createConfiguredObjects(final String directoryPath, final Class<C> superClass,
            final Class<? extends C> defaultClass, final Map<String, ? super C> name2configured,
            final ConfigurationSearchScope baseSearchScope)
    {
        // Fixes the file type to PROPERTIES and searches from the caller's scope instead of the
        // default options.
        final SimplestConfigurationSearchParameters searchParams = new SimplestConfigurationSearchParameters(
                new File(directoryPath), ConfigurationFile.PROPERTIES, baseSearchScope);

        createConfiguredObjects(searchParams, NormalConfigurationCreator.withNoDefaults(),
                DefaultConfiguredElementCreator.createInstance(superClass, defaultClass),
                name2configured);
    }

    public final <C> C createConfiguredObject(final String configName, final Map<?, ?> props,
                                              final ConfigurationCreator configCreator, final ObjectCreator<C> objectCreator) {
        // Builds the Configuration from the raw name and map first, passing null as the third
        // argument, and then lets the abstract method create the object from it.
        return createConfiguredObject(configCreator.createConfiguration(configName, props, null), objectCreator);
    }

    public final <C> C createConfiguredObject(final String configName, final Map<?, ?> props,
            final Class<C> superClass, final Class<? extends C> defaultClass)
    {
        return createConfiguredObject(configName, props,
                NormalConfigurationCreator.withNoDefaults(),
                DefaultConfiguredElementCreator.createInstance(superClass, defaultClass));
    }

    /**
     * @return the created element
     */
    public final <C> C createSingleConfiguredElement(final String configName, final File configFile,
            final Class<C> superClass, final Class<? extends C> defaultClass)
    {
        // Properties come from one explicit file through Engine.config, so no directory search
        // takes place.
        return createConfiguredObject(configName, Engine.config.loadSpecificProperties(configFile),
                NormalConfigurationCreator.withNoDefaults(),
                DefaultConfiguredElementCreator.createInstance(superClass, defaultClass));
    }

    public final <C> C createDraftConfiguredElement(final String configName, final TempFile draft,
            final Class<C> superClass, final Class<? extends C> defaultClass)
                    throws IOException
    {
        // Same as createSingleConfiguredElement, but reads the draft's properties, and the method
        // declares IOException, which callers must handle.
        return createConfiguredObject(configName, Engine.config.loadDraftProperties(draft),
                NormalConfigurationCreator.withNoDefaults(),
                DefaultConfiguredElementCreator.createInstance(superClass, defaultClass));
    }

    public final ConfigFile createSingleGenericConfiguredElement(final String configName, final File configFile)
    {
        // ConfigFile serves as both the required super class and the default class.
        return createSingleConfiguredElement(configName, configFile, ConfigFile.class, ConfigFile.class);
    }

    public final ConfigFile createDraftGenericConfiguredElement(final String configName, final TempFile draft)
            throws IOException
    {
        return createDraftConfiguredElement(configName, draft, ConfigFile.class, ConfigFile.class);
    }

    public final ConfigFile createSingleGenericConfiguredElement(final File configFile)
    {
        // The configuration name is the file name after JavaFileUtil.stripExtension, so callers
        // need not supply it.
        return createSingleGenericConfiguredElement(JavaFileUtil.stripExtension(configFile.getName()), configFile);
    }

    public final void createConfigurations(final String directoryPath, final Map<String, ? super Configuration> name2config,
            final ConfigurationSearchScope baseSearchScope)
    {
        final SimplestConfigurationSearchParameters searchParams = new SimplestConfigurationSearchParameters(
                new File(directoryPath), ConfigurationFile.PROPERTIES, baseSearchScope);

        // No tag map is wanted here, so null is passed for tag2names.
        createConfigurations(searchParams, NormalConfigurationCreator.withNoDefaults(), name2config, null);
    }

    public final void createConfigurations(final String directoryPath, final Map<String, ? super Configuration> name2config)
    {
        // Without a scope argument, only the root of the directory is searched.
        createConfigurations(directoryPath, name2config, ConfigurationSearchScope.ROOT_ONLY);
    }
}
