/*
 * Keeps an unchanging string copy of a name's properties over an optional layer of defaults. The
 * constructor copies the given map, dropping null keys and values. Lookups fall back to the
 * defaults, and getLocals gives only the copied map.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.props.GetProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A named, unchanging set of properties, with an optional default layer. */
public final class Configuration_ implements Configuration {
	private final String name;
	private final Map<String, String> props;
	private final GetProperty defaults;

	/** @param props taken as strings; null gives no properties */
	public Configuration_(String name, Map<?, ?> props) {
		this(name, props, null);
	}

	/** @param defaults values for names props lacks, or null */
	public Configuration_(String name, Map<?, ?> props, GetProperty defaults) {
		this.name = name;
		Map<String, String> copy = new HashMap<>();
		if (props != null) {
			props.forEach((k, v) -> {
				if (k != null && v != null) {
					copy.put(k.toString(), v.toString());
				}
			});
		}
		this.props = Collections.unmodifiableMap(copy);
		this.defaults = defaults;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getProperty(String name) {
		String v = this.props.get(name);
		// Own values win: with props {a=1} and defaults {a=2, b=3}, a gives 1 and b gives 3.
		return v == null && this.defaults != null ? this.defaults.getProperty(name) : v;
	}

	@Override
	public Set<String> getPropertyNames() {
		if (this.defaults == null) {
			return this.props.keySet();
		}
		// A new set on each call: own names first, then any default names not already present.
		Set<String> names = new LinkedHashSet<>(this.props.keySet());
		names.addAll(this.defaults.getPropertyNames());
		return names;
	}

	@Override
	public GetProperty getLocals() {
		// No defaults layer, so getProperty on the result sees only this configuration's own
		// values.
		return new Configuration_(this.name, this.props);
	}

	@Override
	public String toString() {
		return "Configuration:" + this.name;
	}
}
