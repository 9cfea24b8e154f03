/*
 * An ObjectCreator that builds instances through a public static method on the type that takes one
 * Configuration and returns exactly that type, found by reflection. The configuration is captured
 * when the creator is made, so create ignores the configuration it is given.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class DefaultFactoryConstructorObjectCreator<C> implements ObjectCreator<C> {

	public static final <C> DefaultFactoryConstructorObjectCreator<C> createInstance(Configuration config, Class<C> type){
		for(Method m:type.getMethods()){
			// getMethods lists only public methods, inherited ones included. The return type must
			// equal the type exactly, not a subtype. The first match in getMethods order wins, and
			// if none matches the result is null.
			if(type.equals(m.getReturnType()) && (0 != (m.getModifiers() & Modifier.STATIC)) && m.getParameterCount() == 1 && Configuration.class.equals(m.getParameters()[0].getType())){
				return new DefaultFactoryConstructorObjectCreator<C>(type, m, new Object[]{ config });
			}
		}
		return null;
	}

	private final Class<C> type;
	private final Method factoryConstructor;
	private final Object[] args;

	private DefaultFactoryConstructorObjectCreator(Class<C> type, Method factoryConstructor, Object[] args){
		this.type = type;
		this.factoryConstructor = factoryConstructor;
		this.args = args;
	}

	@Override
	public final Class<C> getType(){
		return this.type;
	}

	@Override
	public final C create(Configuration config) throws InstantiationException, InvocationTargetException, IllegalAccessException {
		// The method is invoked with a null receiver because it is static. Its own exceptions
		// arrive wrapped in InvocationTargetException.
		return this.type.cast(this.factoryConstructor.invoke(null, this.args));
	}
}
