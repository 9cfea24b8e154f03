/*
 * Turns configurations into objects and reports failures. loadClass resolves the class that a
 * property names and checks its type. getConstructor finds a public constructor on that class, and
 * create runs an ObjectCreator while mapping reflective failures to ConfigurationException. Every
 * message built here describes the configuration the same way, by its name plus the path of its
 * file when one was recorded.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.util.log.Debug;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.StringUtils;

/** Loading classes named by configurations, and building and logging configured objects. */
public final class ObjectLoadingUtil {
	private ObjectLoadingUtil() {
	}

	/** Builds through creator; reflection failures become ConfigurationException, one thrown by a constructor passes as is. */
	public static <C> C create(Configuration config, ObjectCreator<? extends C> creator) {
		try {
			return creator.create(config);
		} catch (InvocationTargetException e) {
			// A ConfigurationException thrown inside a constructor already explains itself, so it
			// is rethrown unwrapped instead of being hidden under the generic message.
			if (e.getCause() instanceof ConfigurationException ce) {
				throw ce;
			}
			// The target's cause is attached in place of the reflective wrapper, so the stack
			// shows the real error.
			throw new ConfigurationException(getGenericClassLoadFailureExceptionMessage(creator.getType(), config), e.getCause());
		} catch (InstantiationException | IllegalAccessException e) {
			throw new ConfigurationException(getGenericClassLoadFailureExceptionMessage(creator.getType(), config), e);
		}
	}

	/** The class named by the "class" property, which must be set. */
	public static <C> Class<? extends C> loadClass(Configuration config, Class<C> superType) {
		return loadClass(config, superType, null, "class");
	}

	/** The class named by propName, or defaultType when it is unset; it must be a superType. */
	public static <C> Class<? extends C> loadClass(Configuration config, Class<C> superType, Class<? extends C> defaultType,
			String propName) {
		// Blank or whitespace-only values count as unset, so a value of spaces falls back to
		// defaultType just like a missing property.
		String className = StringUtils.trimToNull(config.getProperty(propName));
		if (className == null) {
			if (defaultType == null) {
				throw new ConfigurationException("The property " + propName + " is required in " + describe(config));
			}
			return defaultType;
		}
		Class<?> c;
		try {
			// The class is initialized through this class's own loader, so its static initializers
			// run here, and their failures (as LinkageError) become a ConfigurationException that
			// names the file.
			c = Class.forName(className, true, ObjectLoadingUtil.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			throw new ConfigurationException("The class " + className + " named in " + describe(config) + " can't be loaded.", e);
		}
		// Checked before asSubclass, so a mismatch gives a configuration error that names the file
		// instead of a ClassCastException.
		if (!superType.isAssignableFrom(c)) {
			throw new ConfigurationException("The class " + className + " named in " + describe(config) + " is not a " + superType.getName());
		}
		return c.asSubclass(superType);
	}

	/** The public constructor that takes the Configuration. */
	public static <C> Constructor<? extends C> getDefaultConstructor(Configuration config, Class<? extends C> type) {
		return getConstructor(config, type, new Class<?>[] { Configuration.class });
	}

	public static <C> Constructor<? extends C> getConstructor(Configuration config, Class<? extends C> type, Class<?>[] parameterTypes) {
		try {
			return type.getConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new ConfigurationException("The class " + type.getName() + " named in " + describe(config)
					+ " has no public constructor taking " + java.util.Arrays.toString(parameterTypes), e);
		}
	}

	public static String getGenericClassLoadFailureExceptionMessage(Class<?> type, Configuration config) {
		return "Could not create a " + type.getName() + " from " + describe(config);
	}

	public static void logError(PrintWriter log, Configuration config, Throwable e) {
		logError(log, config, e, "Could not load a configured object");
	}

	/** Writes the message, the configuration's name and file, and the stack. */
	public static void logError(PrintWriter log, Configuration config, Throwable e, String message) {
		// The description is left out when config is null, so this overload can also report errors
		// that have no configuration.
		log.println("ERROR: " + message + (config == null ? "" : " (" + describe(config) + ")"));
		e.printStackTrace(log);
		// Flushed so the report appears at once even when the writer buffers.
		log.flush();
	}

	public static void logSevere(Configuration config, Throwable e, String message) {
		Debug.logSevere(e, message + " (" + describe(config) + ")");
	}

	private static String describe(Configuration config) {
		// Reads the path that addNormalMetaDataProperties stores in loaded files; a configuration
		// without it is described by its name only.
		String path = config.getProperty(SpecialConfigurationProperty.FILEPATH.key);
		return "configuration " + config.getName() + (path == null ? "" : " in " + path);
	}
}
