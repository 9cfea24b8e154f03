package tsi.config;

/** Factory of the mail filters; nothing in the code asks it for one yet. */
public final class MailFilterFactory extends AbstractConfiguredElementFactory {
	public static MailFilterFactory createInstance(String configDirectoryPath) {
		return new MailFilterFactory(configDirectoryPath);
	}

	private MailFilterFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
