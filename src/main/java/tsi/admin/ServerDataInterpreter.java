package tsi.admin;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.props.SimplePropertyNameMapper;

import java.util.Properties;

import tsi.sdk.props.ConsecutiveFailedAuthenticationAttemptPolicy;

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

	/** Setting track_user_account_activity: whether users' last activity is recorded (false unless set). */
	public boolean trackUserAccountActivity() {
		return SimpleProperties.loadBoolean(getPropertiesWithDefaults(), "track_user_account_activity", false);
	}

	/**
	 * Settings failed_authentication_enabled (false unless set), failed_authentication_trigger (5) and
	 * failed_authentication_action (PREVENT_FURTHER_ATTEMPTS, DEACTIVATE_ACCOUNT or LOG_ONLY).
	 */
	public ConsecutiveFailedAuthenticationAttemptPolicy getConsecutiveFailedAuthenticationAttemptPolicy() {
		GetProperty p = getPropertiesWithDefaults();
		return new ConsecutiveFailedAuthenticationAttemptPolicy(
				SimpleProperties.loadBoolean(p, "failed_authentication_enabled", false),
				SimpleProperties.loadInt(p, "failed_authentication_trigger", 5),
				ConsecutiveFailedAuthenticationAttemptPolicy.Action.valueOf(SimpleProperties
						.loadString(p, "failed_authentication_action", "PREVENT_FURTHER_ATTEMPTS").trim()));
	}

	/** Setting devmode: whether the server runs for development, showing error details in pages (false unless set). */
	public boolean runningInDevMode() {
		return SimpleProperties.loadBoolean(getPropertiesWithDefaults(), "devmode", false);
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

	/** Setting outgoing_email: whether the server sends mail (true unless set). */
	public boolean checkOutgoingEmailEnabledQ() {
		return SimpleProperties.loadBoolean(getPropertiesWithDefaults(), "outgoing_email", true);
	}

	/** Setting version (the server's version, with the bump count of its static resources), "1" unless set. */
	public String getBumpedVersionString() {
		return SimpleProperties.loadString(getPropertiesWithDefaults(), "version", "1");
	}

	/** Setting license_readonly: whether the licence of this server allows only reading (false unless set). */
	public boolean licensePermitsWrite() {
		return !SimpleProperties.loadBoolean(getPropertiesWithDefaults(), "license_readonly", false);
	}
}
