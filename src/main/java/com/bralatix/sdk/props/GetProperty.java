package com.bralatix.sdk.props;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/** Read access to named string properties. */
public interface GetProperty {
	String getProperty(String name);

	Set<String> getPropertyNames();

	default boolean getBooleanProperty(String name, boolean def) {
		return NativeTypeConversion.stringToBoolean(getProperty(name), def);
	}

	/** This store's values, falling back to defaults' for names this one lacks. */
	default GetProperty withDefaults(GetProperty defaults) {
		final GetProperty locals = this;
		return new GetProperty() {
			@Override
			public String getProperty(String name) {
				String v = locals.getProperty(name);
				return v != null ? v : defaults.getProperty(name);
			}

			@Override
			public Set<String> getPropertyNames() {
				Set<String> names = new LinkedHashSet<>(locals.getPropertyNames());
				names.addAll(defaults.getPropertyNames());
				return names;
			}

			@Override
			public GetProperty getLocals() {
				return locals;
			}
		};
	}

	/** The local layer of a layered store; a store without layers can't tell it. */
	default GetProperty getLocals() {
		throw new UnsupportedOperationException(getClass().getName() + " has no local layer");
	}

	default String toDebugString() {
		StringBuilder b = new StringBuilder(getClass().getSimpleName()).append('{');
		for (String name : new TreeSet<>(getPropertyNames())) {
			b.append(name).append('=').append(getProperty(name)).append(", ");
		}
		return b.append('}').toString();
	}
}
