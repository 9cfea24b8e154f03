/*
 * Describes a view type whose request assembly builds the view by reflection. The "view" property
 * names a TractionView subclass, and createView loads it and calls its public constructor that
 * takes a ViewAssembly, passing the assembly itself. Because Assembly is an inner class, it reads
 * the enclosing config's configuration.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.skin.Skin;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewActionDisplayCollection;
import com.bralatix.sdk.view.ViewAssembly;

import java.lang.reflect.InvocationTargetException;

import tsi.sdk.Context_;
import tsi.sdk.view.AbstractViewAssembly;

/** The configuration of a view type whose property "view" names its TractionView class. */
public class TractionViewConfig extends AbstractViewConfig {
	public TractionViewConfig(Configuration config) {
		super(config);
	}

	@Override
	public Class<Assembly> getObjectType() {
		return Assembly.class;
	}

	@Override
	public AbstractViewAssembly<TractionView> createViewAssembly(Context_ ctx, Skin skin) {
		return new Assembly(ctx, skin);
	}

	/** No actions are configured for these views. */
	@Override
	public ViewActionDisplayCollection getViewActionDisplayCollection(Context_ ctx) {
		return ViewActionDisplayCollection.EMPTY;
	}

	/** The assembly of one request for this view type. */
	public final class Assembly extends AbstractViewAssembly<TractionView> {
		Assembly(Context_ ctx, Skin skin) {
			super(ctx, skin);
		}

		@Override
		public Configuration getConfiguration() {
			return TractionViewConfig.this.getConfiguration();
		}

		@Override
		public TractionView createView() {
			Configuration config = getConfiguration();
			try {
				// The class is resolved again on each call; there is no default, so a missing
				// "view" property throws a ConfigurationException that names the file.
				return ObjectLoadingUtil.getConstructor(config, ObjectLoadingUtil.loadClass(config, TractionView.class, null, "view"),
						new Class<?>[] { ViewAssembly.class }).newInstance(this);
			} catch (InvocationTargetException e) {
				// Unchecked exceptions from the view's constructor pass through as they are, and
				// checked ones are wrapped in IllegalStateException.
				throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
