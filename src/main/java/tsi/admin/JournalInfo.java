package tsi.admin;

import com.bralatix.sdk.util.PropertiesUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The server's current journal and its properties.
 */
public final class JournalInfo implements core.traction.journal.admin.JournalInfo<JournalInfo> {
	private final JournalDataInterpreter data;
	private final AccountActivityTracker activity = new AccountActivityTracker();

	public JournalInfo(Properties props) {
		this.data = new JournalDataInterpreter(props);
	}

	/** The journal of a data folder, with the properties of its journal.properties, if any. */
	public static JournalInfo load(Path dataDir) throws IOException {
		Path file = dataDir.resolve("journal.properties");
		return new JournalInfo(Files.isRegularFile(file) ? PropertiesUtil.loadPropertiesAllowError(file.toFile())
				: new Properties());
	}

	public AccountActivityTracker accountActivityTracker() {
		return this.activity;
	}

	public JournalDataInterpreter getJournalDataInterpreter() {
		return this.data;
	}
}
