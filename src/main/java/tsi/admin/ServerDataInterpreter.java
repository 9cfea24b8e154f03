package tsi.admin;

import java.util.Properties;

/**
 * Reads typed values from the server settings.
 */
public final class ServerDataInterpreter {
	private final Properties settings;

	ServerDataInterpreter(Properties settings) {
		this.settings = settings;
	}

	public PasswordRules getPasswordRules() {
		return new PasswordRules(Integer.parseInt(this.settings.getProperty("password_min_length", "6")));
	}
}
