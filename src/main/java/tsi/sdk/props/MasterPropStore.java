package tsi.sdk.props;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.PropertiesUtil;
import com.bralatix.sdk.util.log.Debug;

import core.traction.Engine;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/** The stores of properties the server starts from. */
public final class MasterPropStore {
	/** Relative to the configuration folder. */
	public static final String JOURNAL_DEFAULTS_PATH = "misc/journal_defaults.properties";

	private static volatile GetProperty journalDefaults;

	private MasterPropStore() {
	}

	/** The defaults of journal properties, read once from the configuration folder; empty if the file can't be read. */
	public static GetProperty getJournalDefaultsReadOnly() {
		GetProperty defaults = journalDefaults;
		if (defaults == null) {
			Properties p = new Properties();
			File file = Engine.config.getMappedSystemFile(JOURNAL_DEFAULTS_PATH);
			try {
				PropertiesUtil.loadPropertiesUtf8AllowError(p, file);
			} catch (IOException e) {
				Debug.logError(e, "Can't read the journal defaults " + file);
			}
			journalDefaults = defaults = SimpleProperties.asGetProperty(p, "journal_defaults");
		}
		return defaults;
	}
}
