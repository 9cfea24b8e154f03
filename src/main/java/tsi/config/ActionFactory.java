package tsi.config;

/** Factory of the view actions; nothing in the code asks it for one yet. */
public final class ActionFactory extends AbstractConfiguredElementFactory {
	public static ActionFactory createInstance(String configDirectoryPath) {
		return new ActionFactory(configDirectoryPath);
	}

	private ActionFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
