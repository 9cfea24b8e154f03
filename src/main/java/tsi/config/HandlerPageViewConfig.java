/*
 * Wraps a handler page's configuration as a view config that reports ViewAssembly as its type,
 * offers no view actions and refuses to build view assemblies. When createInstance gets a null
 * configuration, it substitutes the empty configuration SimpleProperties gives for the name
 * -handler-.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.skin.Skin;
import com.bralatix.sdk.view.ViewActionDisplayCollection;
import com.bralatix.sdk.view.ViewAssembly;

import tsi.sdk.Context_;
import tsi.sdk.view.AbstractViewAssembly;

/**
 * A view configuration for handler pages; it never creates view assemblies.
 *
 */
public final class HandlerPageViewConfig extends AbstractViewConfig {
  public static final HandlerPageViewConfig createInstance(Configuration config) {
    return new HandlerPageViewConfig(getUseConfiguration(config));
  }

  /**
   * Only a null argument is replaced; any supplied configuration, even an empty one, is passed
   * through unchanged.
   */
  private static final Configuration getUseConfiguration(Configuration suppliedConfiguration) {
    if (suppliedConfiguration==null) {
      return SimpleProperties.getEmptyConfiguration("-handler-"); //$NON-NLS-1$
    } else {
      return suppliedConfiguration;
    }
  }

  private HandlerPageViewConfig(Configuration config) {
    super(config);
  }

  @Override
  public final Class<ViewAssembly> getObjectType() {
    return ViewAssembly.class;
  }

  @Override
  public final AbstractViewAssembly<?> createViewAssembly(Context_ ctx,Skin skin) {
    throw new UnsupportedOperationException("This method should not be invoked on HandlerPageViewConfig objects. This likely represents a bug."); //$NON-NLS-1$
  }

  @Override
  public final ViewActionDisplayCollection getViewActionDisplayCollection(Context_ ctx) {
    // Returns the shared EMPTY collection, so listing actions yields nothing instead of the
    // exception that createViewAssembly throws.
    return ViewActionDisplayCollection.EMPTY;
  }
}
