package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.skin.Skin;
import com.bralatix.sdk.view.ViewActionDisplayCollection;
import com.bralatix.sdk.view.ViewAssembly;

import tsi.sdk.Context_;
import tsi.sdk.view.AbstractViewAssembly;

/** The configuration of one view: it builds the view's assembly and gives its actions. */
public abstract class AbstractViewConfig extends TemplatingConfiguredElement<ViewAssembly> {
	protected AbstractViewConfig(Configuration config) {
		super(config);
	}

	public abstract AbstractViewAssembly<?> createViewAssembly(Context_ ctx, Skin skin);

	public abstract ViewActionDisplayCollection getViewActionDisplayCollection(Context_ ctx);
}
