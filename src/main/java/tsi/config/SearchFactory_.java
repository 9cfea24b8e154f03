/*
 * Loads search engines and unified search sources from two subfolders at construction into
 * separate maps keyed by name, which the getters then read. Sources are stored with their element
 * type erased. A caller asks for one by name together with the element type it expects, and the
 * two constant names pick out the sources of entries.
 */
package tsi.config;

import com.bralatix.sdk.Entry;
import com.bralatix.sdk.config.SearchFactory;
import com.bralatix.sdk.search.SearchEngine;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.SequencedSet;
import java.util.Set;
import java.util.stream.Collectors;

/** The search engines of "search/engines" and the unified search sources of "search/sources"; each names its class. */
public final class SearchFactory_ extends AbstractConfiguredElementFactory implements SearchFactory {
	public static final String ENTRIES_SOURCE = "entries";
	public static final String NAMED_ENTRIES_SOURCE = "entries_named";

	/**
	 * UnifiedSearchSource.class is a raw Class, so it is cast through Class<?> to match the
	 * wildcard-typed values of the sources map.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<UnifiedSearchSource<?>> SOURCE_CLASS = (Class<UnifiedSearchSource<?>>) (Class<?>) UnifiedSearchSource.class;

	public static SearchFactory_ createInstance(String configDirectoryPath) {
		return new SearchFactory_(configDirectoryPath);
	}

	private final Map<String, SearchEngine> engines = new HashMap<>();
	private final Map<String, UnifiedSearchSource<?>> sources = new HashMap<>();

	private SearchFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
		String searchDir = configDirectoryPath + File.separator + "search" + File.separator;
		initLoader().createConfiguredObjects(searchDir + "engines", SearchEngine.class, null, this.engines);
		initLoader().createConfiguredObjects(searchDir + "sources", SOURCE_CLASS, null, this.sources);
	}

	@Override
	public SearchEngine getSearchEngine(String name) {
		return this.engines.get(name);
	}

	/** The named sources that exist, in the order of the names. */
	@Override
	public SequencedSet<? extends UnifiedSearchSource<?>> getUnifiedSearchSources(Set<String> names) {
		// Names with no source are dropped instead of kept as null; the LinkedHashSet follows the
		// iteration order of names, which is arbitrary if names is a HashSet.
		return names.stream().map(this.sources::get).filter(Objects::nonNull)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <X> UnifiedSearchSource<? extends X> getUnifiedSearchSource(Class<X> type, String name) {
		// The cast is not checked at run time: type only sets the static type of the result. Null
		// when no source has the name.
		return (UnifiedSearchSource<? extends X>) this.sources.get(name);
	}

	@Override
	public UnifiedSearchSource<? extends Entry> getEntriesSearchSource() {
		return getUnifiedSearchSource(Entry.class, ENTRIES_SOURCE);
	}

	@Override
	public UnifiedSearchSource<? extends Entry> getNamedEntriesSearchSource() {
		return getUnifiedSearchSource(Entry.class, NAMED_ENTRIES_SOURCE);
	}
}
