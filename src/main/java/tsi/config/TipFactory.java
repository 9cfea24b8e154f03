package tsi.config;

/** Factory of the tips; nothing in the code asks it for one yet. */
public final class TipFactory extends AbstractConfiguredElementFactory {
	public static TipFactory createInstance(String configDirectoryPath) {
		return new TipFactory(configDirectoryPath);
	}

	private TipFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
