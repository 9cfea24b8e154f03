package tsi.config;

/** Factory of the project templates; nothing in the code asks it for one yet. */
public final class ProjectTemplateFactory_ extends AbstractConfiguredElementFactory {
	public static ProjectTemplateFactory_ createInstance(String configDirectoryPath) {
		return new ProjectTemplateFactory_(configDirectoryPath);
	}

	private ProjectTemplateFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
