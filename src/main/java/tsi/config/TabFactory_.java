package tsi.config;

/** Factory of the tabs; nothing in the code asks it for one yet. */
public final class TabFactory_ extends AbstractConfiguredElementFactory {
	public static TabFactory_ createInstance(String configDirectoryPath) {
		return new TabFactory_(configDirectoryPath);
	}

	private TabFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
