/*
 * Creates SDL tags through a given constructor, passing it the configuration and the containing
 * template. The base class's createTag turns reflection failures into configuration errors.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.CompiledTemplate;
import com.bralatix.sdk.sdl.Tag;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import tsi.sdk.sdl.SdlFactory_;

public class SdlTagWithTemplateConfig extends SdlTagConfig {

    private final Constructor<? extends Tag> tagConstructor;

    public SdlTagWithTemplateConfig(Configuration config, Constructor<? extends Tag> tagConstructor) {

        super(config);
        this.tagConstructor = tagConstructor;
    }

    @Override
    protected final Tag createTagImpl(SdlFactory_ factory, CompiledTemplate container) throws InvocationTargetException,
                                                                                              InstantiationException,
                                                                                              IllegalAccessException {

        // The constructor must take a Configuration and a CompiledTemplate in that order; any
        // other signature makes newInstance throw IllegalArgumentException.
        return this.tagConstructor.newInstance(getConfiguration(), container);
    }

    @Override
    public final Class<? extends Tag> getObjectType() {

        // The class that declares the constructor, used as the tag type in the base class's error
        // messages.
        return this.tagConstructor.getDeclaringClass();
    }
}
