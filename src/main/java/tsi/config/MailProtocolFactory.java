package tsi.config;

/** Factory of the mail protocols; nothing in the code asks it for one yet. */
public final class MailProtocolFactory extends AbstractConfiguredElementFactory {
	public static MailProtocolFactory createInstance(String configDirectoryPath) {
		return new MailProtocolFactory(configDirectoryPath);
	}

	private MailProtocolFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
