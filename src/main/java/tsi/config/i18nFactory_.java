package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.TractionLocale;
import com.bralatix.sdk.config.i18nFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Localized strings from the .properties files of the i18n folder: core.properties holds the
 * "core" bundle in the source language, core_fr.properties its French strings, and so on. A value
 * may name another key of its bundle as {{key}}, which is replaced by that key's string.
 */
public final class i18nFactory_ extends AbstractConfiguredElementFactory implements i18nFactory {
	public static final String I18N_DIR = "i18n";
	private static final int MAX_NESTING = 16;
	private static final ThreadLocal<int[]> nesting = ThreadLocal.withInitial(() -> new int[1]);

	public static i18nFactory_ createInstance(String configDirectoryPath) {
		return new i18nFactory_(configDirectoryPath);
	}

	/** A {{key}} part of a value. */
	private final class KeyToken extends PropertyToken {
		private final String bundle;
		private final String key;

		private KeyToken(String bundle, String key) {
			this.bundle = bundle;
			this.key = key;
		}

		@Override
		public String getRaw() {
			return "{{" + this.key + "}}";
		}

		/** The key's string; the raw text if it has none or keys nest too deep. */
		@Override
		public String eval(TractionLocale locale) {
			int[] depth = nesting.get();
			if (depth[0] >= MAX_NESTING) {
				return getRaw();
			}
			depth[0]++;
			try {
				String s = getString(this.bundle, this.key, locale);
				return s != null ? s : getRaw();
			} finally {
				depth[0]--;
			}
		}

		@Override
		public boolean isSameToken(PropertyToken o) {
			return o instanceof KeyToken k && k.key.equals(this.key);
		}

		@Override
		public String toString() {
			return getRaw() + (getNext() == null ? "" : " -> " + getNext());
		}
	}

	/** File name ("core", "core_fr") to key to the value's first token. */
	private final Map<String, Map<String, PropertyToken>> file2strings = new HashMap<>();

	private i18nFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
		Map<String, Configuration> name2config = new HashMap<>();
		initLoader().createConfigurations(configDirectoryPath + File.separator + I18N_DIR, name2config,
				ConfigurationSearchScope.PLUGINS_HOME_AND_ROOT);
		for (Configuration config : name2config.values()) {
			String bundle = config.getName().split("_", 2)[0];
			Map<String, PropertyToken> strings = new HashMap<>();
			for (String key : config.getPropertyNames()) {
				strings.put(key, compile(bundle, config.getProperty(key)));
			}
			this.file2strings.put(config.getName(), strings);
		}
	}

	/** Splits a value into fixed text and {{key}} tokens. */
	private PropertyToken compile(String bundle, String value) {
		PropertyToken head = null;
		PropertyToken tail = null;
		int i = 0;
		while (head == null || i < value.length()) {
			int open = value.indexOf("{{", i);
			int close = open < 0 ? -1 : value.indexOf("}}", open + 2);
			PropertyToken t;
			if (close < 0) {
				t = new FixedPropertyToken(value.substring(i));
				i = value.length();
			} else if (open > i) {
				t = new FixedPropertyToken(value.substring(i, open));
				i = open;
			} else {
				t = new KeyToken(bundle, value.substring(open + 2, close).trim());
				i = close + 2;
			}
			if (head == null) {
				head = t;
			} else {
				tail.setNext(t);
			}
			tail = t;
		}
		return head;
	}

	@Override
	public String getString(String bundle, String key, TractionLocale locale) {
		PropertyToken t = null;
		if (locale != null) {
			Map<String, PropertyToken> localized = this.file2strings.get(bundle + "_" + locale.getLocale().getLanguage());
			t = localized == null ? null : localized.get(key);
		}
		if (t == null) {
			Map<String, PropertyToken> source = this.file2strings.get(bundle);
			t = source == null ? null : source.get(key);
		}
		if (t == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (; t != null; t = t.getNext()) {
			b.append(t.eval(locale));
		}
		return b.toString();
	}
}
