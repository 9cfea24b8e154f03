package com.bralatix.sdk.props;

import java.util.LinkedHashSet;
import java.util.Set;

/** Read and write access to named string properties. */
public interface GetPutProperty extends GetProperty {
	void putProperty(String name, String value);

	/** The properties whose names start with prefix and a dot, seen without that start. */
	default GetPutProperty getPrefix(String prefix) {
		GetPutProperty parent = this;
		String p = prefix + ".";
		return new GetPutProperty() {
			@Override
			public String getProperty(String name) {
				return parent.getProperty(p + name);
			}

			@Override
			public Set<String> getPropertyNames() {
				Set<String> names = new LinkedHashSet<>();
				for (String n : parent.getPropertyNames()) {
					if (n.startsWith(p)) {
						names.add(n.substring(p.length()));
					}
				}
				return names;
			}

			@Override
			public void putProperty(String name, String value) {
				parent.putProperty(p + name, value);
			}
		};
	}
}
