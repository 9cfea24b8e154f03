package core.traction.journal.atom.data;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.PropStore;
import com.bralatix.sdk.props.SimpleProperties;

import core.traction.sdk.UserContext;

import java.util.Properties;
import java.util.Set;

/** Reads and writes a project's stored properties. */
public final class ProjectDataInterpreter {
	private final Properties data;

	public ProjectDataInterpreter(Properties data) {
		this.data = data;
	}

	public GetProperty getPropertiesNoDefaults() {
		return SimpleProperties.asGetProperty(this.data, "project");
	}

	/** Property namedarticles: whether the project's articles must have page names. */
	public boolean requiresNamedArticles() {
		return SimpleProperties.loadBoolean(getPropertiesNoDefaults(), "namedarticles", false);
	}

	/** The properties, written in place, as changed by the user context. */
	public PropStore getPropStoreForReadWrite(UserContext by) {
		return new PropStore() {
			@Override
			public String getProperty(String name) {
				return ProjectDataInterpreter.this.data.getProperty(name);
			}

			@Override
			public Set<String> getPropertyNames() {
				return ProjectDataInterpreter.this.data.stringPropertyNames();
			}

			@Override
			public void putProperty(String name, String value) {
				ProjectDataInterpreter.this.data.setProperty(name, value);
			}
		};
	}
}
