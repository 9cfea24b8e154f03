package tsi.config;

/** Factory of the index entry types. */
public final class IndexEntryTypeFactory_ extends AbstractConfiguredElementFactory {
	public static IndexEntryTypeFactory_ createInstance(String configDirectoryPath) {
		return new IndexEntryTypeFactory_(configDirectoryPath);
	}

	private IndexEntryTypeFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
	}

	/** Called after a reload; no query type in this code depends on the journal, so there is none to set up. */
	public void initializeJournalDependentQueryTypes() {
	}
}
