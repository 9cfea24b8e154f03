package tsi.config;

/** Factory of the XML handlers; nothing in the code asks it for one yet. */
public final class XmlFactory extends AbstractConfiguredElementFactory {
	public static XmlFactory createInstance(String configDirectoryPath) {
		return new XmlFactory(configDirectoryPath);
	}

	private XmlFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
