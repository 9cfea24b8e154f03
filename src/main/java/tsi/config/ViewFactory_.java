package tsi.config;

import com.bralatix.sdk.props.SimpleProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The view configurations of the "views" folder, by view type; each names its class. */
public final class ViewFactory_ extends AbstractViewFactory<AbstractViewConfig> {
	private static final String VIEWS_DIR = "views";

	public static ViewFactory_ createInstance(String configDirectoryPath) {
		return new ViewFactory_(configDirectoryPath);
	}

	private final Map<String, AbstractViewConfig> views = new HashMap<>();

	private ViewFactory_(String configDirectoryPath) {
		super(configDirectoryPath);
		initLoader().createConfiguredObjects(configDirectoryPath + File.separator + VIEWS_DIR, getViewConfigSuperClass(),
				getDefaultViewConfigClass(), this.views);
	}

	@Override
	protected Class<AbstractViewConfig> getViewConfigSuperClass() {
		return AbstractViewConfig.class;
	}

	@Override
	protected Class<AbstractViewConfig> getDefaultViewConfigClass() {
		return null;
	}

	/** The configuration of the view type, or null. */
	public AbstractViewConfig getViewConfig(String viewType) {
		return this.views.get(viewType);
	}

	/** Whether views of this type span all projects (the view's property "allprojects"). */
	public boolean isAllProjectsView(String viewType) {
		AbstractViewConfig view = this.views.get(viewType);
		return view != null && SimpleProperties.loadBoolean(view.getConfiguration(), "allprojects", false);
	}
}
