package tsi.admin;

import com.bralatix.sdk.util.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The server's administration data: its settings.
 */
public final class ServerAdmin {
	private static final Properties serverSettings = new Properties();
	private static final ServerDataInterpreter serverDataInterpreter = new ServerDataInterpreter(serverSettings);
	private static volatile JournalInfo journalInfo;

	private ServerAdmin() {
	}

	public static Properties getServerSettings() {
		return serverSettings;
	}

	public static ServerDataInterpreter getServerDataInterpreter() {
		return serverDataInterpreter;
	}

	/** Reads the server settings from a file such as conf/server.properties. */
	public static void load(File file) throws IOException {
		PropertiesUtil.loadPropertiesUtf8AllowError(serverSettings, file);
	}

	/** The current journal, or null while the server has none. */
	public static JournalInfo getJournalInfo() {
		return journalInfo;
	}

	public static void setCurrentJournal(JournalInfo journal) {
		journalInfo = journal;
	}

	public static boolean hasCurrentJournal() {
		return journalInfo != null;
	}
}
