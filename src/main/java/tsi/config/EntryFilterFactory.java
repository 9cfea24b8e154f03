/*
 * Loads entry filters from the entry/filters subfolder of a configuration directory at
 * construction and keeps them in name2filter. Lookups work by one name, by a set of names, or as
 * arrays of all filters or only the selectable ones. Unlike its sibling factories, its constructor
 * is public.
 */
package tsi.config;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.edit.EntryFilter;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class EntryFilterFactory extends AbstractConfiguredElementFactory {

	public final static EntryFilterFactory createInstance(String configDirectoryPath) {

		return new EntryFilterFactory(configDirectoryPath);
	}

	public static final String FILTERS_DIR = EntryBlockFactory.ENTRY_DIR + File.separator + "filters";

	private static final String getFiltersDirectoryPath(String configurationDirectoryPath) {

		return configurationDirectoryPath + File.separator + FILTERS_DIR;
	}

	public EntryFilterFactory(String configDirectoryPath) {

		super(configDirectoryPath);

		initLoader().createConfiguredObjects(getFiltersDirectoryPath(configDirectoryPath), EntryFilter.class, null,
				name2filter);
	}

	private final Map<String, EntryFilter> name2filter = new HashMap<>();

	public final EntryFilter getFilter(String name) {

		return name2filter.get(name);
	}

	public final Set<EntryFilter> getFilters(Set<String> names) {

		if (names == null) {

			// A null set gives an empty immutable set rather than null.
			return ImmutableSet.of();
		}

		// A name with no configured filter maps to null and is dropped. ImmutableSet keeps each
		// filter once, in the order the input set yields it.
		return ImmutableSet.copyOf(names.stream().map(this::getFilter).filter(Objects::nonNull).iterator());
	}

	public final EntryFilter[] getAllFilters() {

		Collection<EntryFilter> ret = name2filter.values();

		// The array is a snapshot of the map's values, in HashMap iteration order.
		return ret.toArray(new EntryFilter[ret.size()]);
	}

	public final EntryFilter[] getSelectableFilters() {

		List<EntryFilter> ret = ConfigurationUtils.getSelectable(name2filter.values());
		
		return ret.toArray(new EntryFilter[ret.size()]);
	}
}
