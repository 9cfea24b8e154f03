package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.props.GetProperty;

import java.util.Map;

/** Turns a name and its loaded properties into a Configuration. */
public interface ConfigurationCreator {
	/** @param defaults values for names props lacks, or null */
	Configuration createConfiguration(String name, Map<?, ?> props, GetProperty defaults);
}
