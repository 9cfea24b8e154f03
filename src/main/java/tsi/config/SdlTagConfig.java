package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.sdl.CompiledTemplate;
import com.bralatix.sdk.sdl.Tag;

import java.lang.reflect.InvocationTargetException;

import tsi.sdk.sdl.SdlFactory_;

/**
 * Base class for configuration of SDL tags that receive the SDL tag factory and the containing template when they
 * are created.
 *
 */
public abstract class SdlTagConfig extends TemplatingConfiguredElement<Tag> {

    private static final ConfiguredObjectLoadingService initLoader() {

        return AbstractConfiguredElementFactory.initLoader();
    }

    public SdlTagConfig(Configuration config) {

        super(config);
    }

    /**
     * Create a new tag that statically refers to the given template.
     *
     * @param factory the SDL tag factory
     * @param container the containing template
     * @return new tag instance.
     */
    public final Tag createTag(SdlFactory_ factory, CompiledTemplate container) {

        try {

            // The three reflection failures are each logged and rethrown as ConfigurationException
            // with the generic class-load message, keeping the original as the cause.
            return createTagImpl(factory, container);

        } catch (IllegalAccessException e) {

            // the constructor is not visible.
            // Force developer to change/recompile immediately.
            //
            ObjectLoadingUtil.logSevere(this.getConfiguration(), e,
                    "The source file for this class must be fixed/recompiled.");

            throw new ConfigurationException(ObjectLoadingUtil.getGenericClassLoadFailureExceptionMessage(getObjectType(),
                    getConfiguration()), e);

        } catch (InstantiationException e) {

            // the constructor failed.
            // Throw error and dismiss this config.
            //
            ObjectLoadingUtil.logSevere(this.getConfiguration(), e,
                    "The class " + getObjectType() + " could not be instantiated using " + this);

            throw new ConfigurationException(ObjectLoadingUtil.getGenericClassLoadFailureExceptionMessage(getObjectType(),
                    getConfiguration()), e);

        } catch (InvocationTargetException e) {

            // the constructor threw an exception
            //
            if (e.getCause() instanceof ConfigurationException) {

                // this is a normal ConfigurationException response, we can just throw it up
                throw (ConfigurationException) e.getCause();

            } else {
                // A ConfigurationException thrown by the constructor is rethrown unwrapped above,
                // so its own message reaches the caller. Any other cause is wrapped, with the
                // InvocationTargetException as the cause.
                throw new ConfigurationException(ObjectLoadingUtil.getGenericClassLoadFailureExceptionMessage(getObjectType(),
                        getConfiguration()), e);

            }
        }
    }

    /**
     * @return the name of the tag class type.
     */
    public final String getTagClassName() {

        // getObjectType is supplied by the subclass.
        return getObjectType().getName();
    }

    /**
     * Create the tag with the factory and containing template.
     *
     * @return tag instance.
     * @throws InvocationTargetException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    protected abstract Tag createTagImpl(SdlFactory_ factory, CompiledTemplate container) throws InvocationTargetException,
            InstantiationException,
            IllegalAccessException;
}
