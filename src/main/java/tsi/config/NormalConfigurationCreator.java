/*
 * Hands out one shared creator that keeps no state and builds each Configuration_ from a name, its
 * property map and whatever defaults the caller supplies.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.props.GetProperty;

import java.util.Map;

/** Creates Configuration_ objects, with no default layer of its own. */
public final class NormalConfigurationCreator implements ConfigurationCreator {
	/**
	 * With no fields to vary, one instance serves every call of withNoDefaults.
	 */
	private static final NormalConfigurationCreator NO_DEFAULTS = new NormalConfigurationCreator();

	public static NormalConfigurationCreator withNoDefaults() {
		return NO_DEFAULTS;
	}

	private NormalConfigurationCreator() {
	}

	@Override
	public Configuration createConfiguration(String name, Map<?, ?> props, GetProperty defaults) {
		return new Configuration_(name, props, defaults);
	}
}
