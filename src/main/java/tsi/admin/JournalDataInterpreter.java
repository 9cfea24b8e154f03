/*
 * Wraps the journal's Properties so callers can change values in place and read them through a
 * GetProperty view under the name "journal".
 */
package tsi.admin;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;

import java.util.Properties;

/**
 * Reads values from the journal's properties.
 */
public final class JournalDataInterpreter {
	private final Properties props;

	JournalDataInterpreter(Properties props) {
		this.props = props;
	}

	public void putProperty(String name, String value) {
		this.props.setProperty(name, value);
	}

	public GetProperty getPropertiesWithDefaults() {
		return SimpleProperties.asGetProperty(this.props, "journal");
	}
}
