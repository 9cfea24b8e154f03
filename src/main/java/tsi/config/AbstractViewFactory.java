package tsi.config;

/** Base of the factories of view configurations, which name their configuration classes. */
public abstract class AbstractViewFactory<T> extends AbstractConfiguredElementFactory {
	protected AbstractViewFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}

	protected abstract Class<T> getViewConfigSuperClass();

	protected abstract Class<T> getDefaultViewConfigClass();
}
