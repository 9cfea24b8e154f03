package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.ForwardingEntryClass;
import com.bralatix.sdk.Resource;
import com.bralatix.sdk.config.EntryClassFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class EntryClassFactory_ extends AbstractConfiguredElementFactory implements EntryClassFactory {

	/**
	 * Wraps an entry class so it reports the given custom type name; every other call goes to the
	 * wrapped class.
	 */
	private static final class EntryClassWithCustomType extends ForwardingEntryClass {

		private EntryClassWithCustomType(EntryClass entryClass, String customEntryType) {

			super(entryClass.getConfiguration());

			this.entryClass = entryClass;
			this.customEntryType = customEntryType;
		}

		private final EntryClass entryClass;
		private final String customEntryType;

		@Override
		public final Configuration getConfiguration() {

			return delegate().getConfiguration();
		}

		@Override
		public final String getOtherCustomEntryTypeName() {

			return customEntryType;
		}
		
		@Override
		protected final EntryClass delegate() {

			return entryClass;
		}
	}

	public static final EntryClassFactory_ createInstance(String configDirectoryPath) {

		return new EntryClassFactory_(configDirectoryPath);
	}

	private static final String getEntryClassConfigurationsDirectoryPath(String configDirectoryPath) {

		return configDirectoryPath + File.separator + EntryBlockFactory.ENTRY_DIR + File.separator + "classes";
	}

	private EntryClassFactory_(String configDirectoryPath) {

		super(configDirectoryPath);

		// Entry classes are loaded while this factory is chained into the
		// bootstrap configuration.

		try (Resource chainedConfig = BootstrapConfiguration_.chain(this::getChainedBootstrapConfiguration)) {

			// Try-with-resources unchains the bootstrap configuration once loading ends, including
			// when it throws.
			initImpl();
		}
	}

	private final Map<String, EntryClass> name2class = new HashMap<>();

	private final BootstrapConfiguration_ getChainedBootstrapConfiguration(BootstrapConfiguration_ current) {

		// While chained, the bootstrap configuration answers getEntryClassFactory with this
		// factory, even before its classes are loaded.
		return new StaticForwardingBootstrapConfiguration(current) {

			@Override
			public final EntryClassFactory getEntryClassFactory() {

				return EntryClassFactory_.this;
			}
		};
	}

	/**
	 * Called outside the constructor, this loads without the chained bootstrap configuration.
	 */
	public final void initImpl() {

		initLoaderWithAliasSupport().createConfiguredObjects(
				getEntryClassConfigurationsDirectoryPath(configDirectoryPath), EntryClass.class, EntryClass.class,
				name2class);
	}

	@Override
	public final EntryClass getEntryClass(String className) {

		if (className == null) {

			return null;
		}

		EntryClass ret = name2class.get(className);

		if (ret != null) {

			return ret;
		}

		return null;
	}

	@Override
	public final EntryClass getEffectiveEntryClass(String customTypeName, String classPropertyValue) {

		// Order: the class property value, then the custom type name as a class name, then
		// _default. Example: an unknown class value with custom type "x" and no class named "x"
		// gives _default reporting "x".
		EntryClass forClassName = getEntryClass(classPropertyValue);

		if (forClassName != null) {

			if (StringUtils.isBlank(customTypeName)
					|| customTypeName.equals(forClassName.getOtherCustomEntryTypeName())) {

				// Either the entry is not of a custom type, or the entry class
				// maps to the same custom type.
				return forClassName;

			} else {

				// Entry class maps to a different custom type than what was
				// asked for. Return a wrapper class that indicates what the
				// entry's actual custom type should be.
				return new EntryClassWithCustomType(forClassName, customTypeName);
			}
		}

		if (StringUtils.isBlank(customTypeName)) {

			return getDefaultEntryClass();

		} else {

			// Try to match against the custom type.
			EntryClass forCustomType = getEntryClass(customTypeName);

			if (forCustomType == null) {

				// Without a _default class there is nothing to wrap, as for no custom type above.
				EntryClass defaultClass = getDefaultEntryClass();
				return defaultClass == null ? null : new EntryClassWithCustomType(defaultClass, customTypeName);

			} else {

				return forCustomType;
			}
		}
	}

	@Override
	public final List<EntryClass> getAllEntryClasses() {

		// A copy in hash order; changing it leaves the factory untouched.
		return new ArrayList<EntryClass>(name2class.values());
	}

	@Override
	public final List<EntryClass> getSelectableEntryClasses() {

		return name2class.values().stream().filter(ConfiguredElement::isSelectable).collect(Collectors.toList());
	}

	@Override
	public final EntryClass getDefaultEntryClass() {

		// Null when no class named _default was loaded.
		return getEntryClass("_default");
	}
}
