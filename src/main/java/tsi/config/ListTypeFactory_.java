package tsi.config;

/** Factory of the list types; nothing in the code asks it for one yet. */
public final class ListTypeFactory_ extends AbstractConfiguredElementFactory {
	public static ListTypeFactory_ createInstance(String configDirectoryPath) {
		return new ListTypeFactory_(configDirectoryPath);
	}

	private ListTypeFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
