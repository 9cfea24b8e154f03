package tsi.config;

/** Factory of the settings; nothing in the code asks it for one yet. */
public final class SettingFactory_ extends AbstractConfiguredElementFactory {
	public static SettingFactory_ createInstance(String configDirectoryPath) {
		return new SettingFactory_(configDirectoryPath);
	}

	private SettingFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
