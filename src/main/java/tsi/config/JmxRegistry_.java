package tsi.config;

/** Factory of the JMX beans; nothing in the code asks it for one yet. */
public final class JmxRegistry_ extends AbstractConfiguredElementFactory {
	public static JmxRegistry_ createInstance(String configDirectoryPath) {
		return new JmxRegistry_(configDirectoryPath);
	}

	private JmxRegistry_(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
