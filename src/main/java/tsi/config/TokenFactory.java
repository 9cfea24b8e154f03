package tsi.config;

/** Factory of the tokens; nothing in the code asks it for one yet. */
public final class TokenFactory extends AbstractConfiguredElementFactory {
	public static TokenFactory createInstance(String configDirectoryPath) {
		return new TokenFactory(configDirectoryPath);
	}

	private TokenFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
