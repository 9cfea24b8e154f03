/*
 * Loads GWT service and widget configurations from the gwt/services and gwt/widgets subdirectories
 * of the configuration directory, each into its own name-keyed map, when the factory is built.
 * After construction the maps are only read: callers look up one entry by name, where an unknown
 * name yields null, or take all entries.
 */
package tsi.config;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory holding the configured GWT services and widgets.
 *
 */
public final class GwtFactory extends AbstractConfiguredElementFactory {
  public static final String GWT_DIR = "gwt";

  public static final String SERVICES_DIR = "services";
  public static final String WIDGETS_DIR = "widgets";

  public static final GwtFactory createInstance(String configDirectoryPath) {
    return new GwtFactory(configDirectoryPath);
  }

  /**
   * Builds exactly the same factory as createInstance; the two entry points differ only in name.
   */
  public static final GwtFactory createInstanceForGwtSdlToJavaCompilation(String configDirectoryPath) {
    return new GwtFactory(configDirectoryPath);
  }

  private final Map<String,GwtServiceConfig> services = new HashMap<String,GwtServiceConfig>();
  private final Map<String,GwtWidgetConfig> widgets = new HashMap<String,GwtWidgetConfig>();

  private GwtFactory(String configDirectoryPath) {
    super(configDirectoryPath);

    // Load all configuration data for the configured GWT services.
    String servicesDir = configDirectoryPath + File.separator + GWT_DIR + File.separator + SERVICES_DIR;
    // Services and widgets are loaded by the same inherited loader call, differing only in
    // directory, element type and target map.
    initLoader().createConfiguredObjects(servicesDir,GwtServiceConfig.class,GwtServiceConfig.class,services);

    // Load all configuration data for the configured UI widgets.
    String widgetsdir = configDirectoryPath + File.separator + GWT_DIR + File.separator + WIDGETS_DIR;
    initLoader().createConfiguredObjects(widgetsdir,GwtWidgetConfig.class,GwtWidgetConfig.class,widgets);
  }

  public final GwtServiceConfig[] getServices() {
    Collection<GwtServiceConfig> values = services.values();
    // Copies the values into a new array sized to the map, so changing the returned array leaves
    // the map untouched.
    return values.toArray(new GwtServiceConfig[values.size()]);
  }

  public final GwtServiceConfig getService(String name) {
    return services.get(name);
  }

  public final Collection<GwtWidgetConfig> getWidgets() {
    // Returns a read-only view backed by widgets rather than a copy, so callers cannot add or
    // remove widgets through it.
    return Collections.unmodifiableCollection(widgets.values());
  }

  public final GwtWidgetConfig getWidget(String name) {
    return widgets.get(name);
  }
}
