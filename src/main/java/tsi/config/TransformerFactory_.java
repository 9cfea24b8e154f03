package tsi.config;

/** Factory of the transformers; nothing in the code asks it for one yet. */
public final class TransformerFactory_ extends AbstractConfiguredElementFactory {
	public static TransformerFactory_ createInstance(String configDirectoryPath) {
		return new TransformerFactory_(configDirectoryPath);
	}

	private TransformerFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
