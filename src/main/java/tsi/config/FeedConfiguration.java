/*
 * Reads misc/feed.properties under a configuration directory once. It splits the property names
 * listed under entry_properties into two immutable groups: names that have their own rule list,
 * and plain names. createInstance wraps construction so that any failure is logged and reported as
 * a CannotInitializeException that names the file. After that, the object only answers lookups.
 */
package tsi.config;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.CannotInitializeException;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.PropertiesUtil;
import com.bralatix.sdk.util.log.Debug;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class FeedConfiguration {

	public static final FeedConfiguration createInstance(String configDirectoryPath) {

		// A null path fails here with NullPointerException, before any file is built, so it never
		// becomes a CannotInitializeException.
		Objects.requireNonNull(configDirectoryPath, "configuration directory path");

		File configurationFile = getConfigurationFile(configDirectoryPath);

		try {

			return new FeedConfiguration(configurationFile);

		} catch (Exception e) {

			Debug.logSevere(e, "Failed to load feed configuration file.");

			// Only the message carries the file path. The caught exception is logged just above
			// and is not attached as the cause.
			throw new CannotInitializeException(
					"A required file, " + configurationFile + ", could not be read.");
		}
	}

	public static final String CONFIGURATION_FILE_NAME = "feed.properties";
	public static final String KEY_FREQUENCY = "frequency";
	public static final String KEY_ENTRY_PROPERTIES = "entry_properties";

	public static final String RULE_FEED = "feed/";
	public static final String RULE_ENTRY = "entry/";

	private static final File getConfigurationFile(String configDirectoryPath) {

		return new File(
				configDirectoryPath + File.separator + "misc" + File.separator + CONFIGURATION_FILE_NAME);
	}

	private FeedConfiguration(File configurationFile) throws IOException {

		GetProperty props = SimpleProperties.asGetProperty(
				PropertiesUtil.loadPropertiesAllowError(configurationFile), CONFIGURATION_FILE_NAME);

		ImmutableSet.Builder<String> standard = ImmutableSet.builder();
		ImmutableMap.Builder<String, Set<String>> special = ImmutableMap.builder();

		for (String prop : SimpleProperties.loadListSingleProperty(props, KEY_ENTRY_PROPERTIES)) {

			ArrayList<String> rules = new ArrayList<>();

			// A listed name counts as special when the properties also hold a rule list under that
			// same name. For example, if title and body are both listed and only body has its own
			// list, body maps to its rules and title goes into standard.
			if (SimpleProperties.loadList(props, prop, rules, 1)) {

				// Properties with their own rules are special.
				special.put(prop, ImmutableSet.copyOf(rules));

			} else {

				standard.add(prop);
			}
		}

		// ImmutableMap.Builder.build throws IllegalArgumentException on a duplicate key, so a
		// special name listed twice makes construction fail, and createInstance reports it as
		// CannotInitializeException. Duplicate standard names just collapse in the set.
		this.special = special.build();
		this.standard = standard.build();
	}

	private final Map<String, Set<String>> special;
	private final Set<String> standard;

	public boolean includeStandardProperty(String name) {

		return standard.contains(name);
	}

	public final Map<String, Set<String>> getSpecialProperties() {

		// The map is immutable, so callers cannot change it.
		return special;
	}
}
