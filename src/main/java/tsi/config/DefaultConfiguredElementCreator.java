/*
 * An ObjectCreator that builds objects by reflection. ObjectLoadingUtil picks a class from the
 * configuration using a named property and a fallback type. That class's constructor is then
 * called with the Configuration as its only argument. The shorter factories fill in "class" as the
 * property name and Debug.err as the error log.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.util.log.Debug;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

public final class DefaultConfiguredElementCreator<C> implements ObjectCreator<C> {

	public static final <C> DefaultConfiguredElementCreator<C> createInstance(Class<C> superType, Class<? extends C> defaultType){
		return createInstance(superType, defaultType, "class");
	}

	public static final <C> DefaultConfiguredElementCreator<C> createInstance(Class<C> superType, Class<? extends C> defaultType, String propName){
		return createInstance(superType, defaultType, propName, Debug.err);
	}

	public static final <C> DefaultConfiguredElementCreator<C> createInstance(Class<C> superType, Class<? extends C> defaultType, String propName, PrintWriter errors){
		// A null error writer fails here, when the creator is made, rather than later when getLog
		// is used.
		Objects.requireNonNull(errors, "error logger");
		return new DefaultConfiguredElementCreator<C>(superType, defaultType, propName, errors);
	}

	public static final <C> Constructor<? extends C> getDefaultConstructor(Configuration config, Class<C> superType, Class<? extends C> defaultType, String propName){
		return ObjectLoadingUtil.getDefaultConstructor(config, ObjectLoadingUtil.loadClass(config, superType, defaultType, propName));
	}

	private final Class<C> superType;
	private final Class<? extends C> defaultType;
	private final String propName;
	private final PrintWriter errors;

	private DefaultConfiguredElementCreator(Class<C> superType, Class<? extends C> defaultType, String propName, PrintWriter errors){
		this.superType = superType;
		this.defaultType = defaultType;
		this.propName = propName;
		this.errors = errors;
	}

	@Override
	public final Class<C> getType(){
		return this.superType;
	}

	@Override
	public final C create(Configuration config) throws InstantiationException, InvocationTargetException, IllegalAccessException {
		// The class is resolved again on every create call, so each configuration can name a
		// different subtype. An exception thrown by the constructor arrives wrapped in
		// InvocationTargetException.
		return getDefaultConstructor(config, this.superType, this.defaultType, this.propName).newInstance(config);
	}

	@Override
	public final PrintWriter getLog() {
		return this.errors;
	}
}
