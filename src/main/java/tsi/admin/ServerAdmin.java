package tsi.admin;

import java.util.Properties;

/**
 * The server's administration data: its settings.
 */
public final class ServerAdmin {
	private static final Properties serverSettings = new Properties();
	private static final ServerDataInterpreter serverDataInterpreter = new ServerDataInterpreter(serverSettings);

	private ServerAdmin() {
	}

	public static Properties getServerSettings() {
		return serverSettings;
	}

	public static ServerDataInterpreter getServerDataInterpreter() {
		return serverDataInterpreter;
	}
}
