package tsi.config;

import java.util.Properties;

/** The properties read from one configuration file. */
public abstract class LoadedProperties {
	public abstract String getName();

	public abstract Properties getProperties();

	/** The name of the configuration this one is an alias of, or null. */
	public String getAliasFor() {
		return getProperties().getProperty(SpecialConfigurationProperty.ALIAS_FOR.key);
	}

	public boolean isAlias() {
		return getAliasFor() != null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ":" + getName();
	}
}
