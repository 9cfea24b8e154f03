package tsi.config;

/** Factory of the importers; nothing in the code asks it for one yet. */
public final class ImporterFactory extends AbstractConfiguredElementFactory {
	public static ImporterFactory createInstance(String configDirectoryPath) {
		return new ImporterFactory(configDirectoryPath);
	}

	private ImporterFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
