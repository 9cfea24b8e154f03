package tsi.config;

import com.bralatix.sdk.ConfiguredElement;

import core.traction.Engine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Helpers over configured elements and the configuration system. */
public final class ConfigurationUtils {
	private ConfigurationUtils() {
	}

	/** The selectable elements, in a new list. */
	public static <T extends ConfiguredElement> List<T> getSelectable(Collection<T> elements) {
		List<T> ret = new ArrayList<>();
		for (T e : elements) {
			if (e.isSelectable()) {
				ret.add(e);
			}
		}
		return ret;
	}

	public static List<File> getPluginRoots() {
		return Engine.config.getPluginRoots();
	}
}
