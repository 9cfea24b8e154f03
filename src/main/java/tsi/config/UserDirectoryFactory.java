package tsi.config;

/** Factory of the user directories; nothing in the code asks it for one yet. */
public final class UserDirectoryFactory extends AbstractConfiguredElementFactory {
	public static UserDirectoryFactory createInstance(String configDirectoryPath) {
		return new UserDirectoryFactory(configDirectoryPath);
	}

	private UserDirectoryFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
