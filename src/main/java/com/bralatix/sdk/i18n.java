package com.bralatix.sdk;

import com.bralatix.sdk.config.i18nFactory;

import tsi.config.BootstrapConfiguration_;

/** Localized user interface strings of the "core" bundle. */
public final class i18n {
	public static final String CORE = "core";

	private i18n() {
	}

	/** The string for key; the key itself if there is none. */
	public static String core(String key) {
		return core(key, key);
	}

	/** The string for key, or def if there is none. */
	public static String core(String key, String def) {
		BootstrapConfiguration_ config = BootstrapConfiguration_.getInternalInstance();
		i18nFactory factory = config == null ? null : config.getI18nFactory();
		String s = factory == null ? null : factory.getString(CORE, key, null);
		return s != null ? s : def;
	}

	/** The string for key with {0}, {1}, ... replaced by args. */
	public static String core(String key, String[] args) {
		String s = core(key);
		for (int i = 0; i < args.length; i++) {
			s = s.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return s;
	}
}
