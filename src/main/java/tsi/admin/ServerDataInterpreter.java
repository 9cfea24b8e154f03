package tsi.admin;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.props.SimplePropertyNameMapper;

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

	public GetProperty getPropertiesWithDefaults() {
		return SimpleProperties.asGetProperty(this.settings, "server");
	}

	/** Setting enabledaemons: whether daemons run at all (true unless set). */
	public boolean getEnableDaemons() {
		return SimpleProperties.loadBoolean(getPropertiesWithDefaults(), "enabledaemons", true);
	}

	/** Setting daemon_NAME_enabled: whether the named daemon runs (true unless set). */
	public boolean daemonEnabled(String name) {
		return SimpleProperties.loadBoolean(getPropertiesWithDefaults(),
				SimplePropertyNameMapper.ns("daemon", SimplePropertyNameMapper.ns(name, "enabled")), true);
	}
}
