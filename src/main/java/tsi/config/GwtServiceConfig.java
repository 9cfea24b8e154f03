package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.gwt.TractionServiceServlet;
import com.bralatix.sdk.util.log.Debug;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A {@link ConfiguredElement} that describes a GWT service in a collection of
 * configuration data.
 *
 */
public final class GwtServiceConfig extends ConfiguredElement {
  private static final String PROP_NAME_SERVICE = "service";

  /**
   * Every failure becomes a ConfigurationException. A service class must extend
   * TractionServiceServlet and have a public constructor taking a Configuration.
   */
  private static final Constructor<? extends TractionServiceServlet> loadConstructor(Configuration config,String serviceName) {
    // First, try to get the class signified by serviceName.
    Class<? extends TractionServiceServlet> type;
    try {
      // asSubclass throws ClassCastException when the loaded class is not a
      // TractionServiceServlet; the catch below handles that.
      type = Class.forName(serviceName).asSubclass(TractionServiceServlet.class);
    } catch (ClassNotFoundException cause) {
      throw new ConfigurationException("Failed to load the class for "+serviceName+".",cause);
    } catch (ClassCastException cause) {
      throw new ConfigurationException("The class "+serviceName+" does not seem to be a "+TractionServiceServlet.class.getSimpleName()+".",cause);
    }
    
    try {
      // getConstructor finds only public constructors, so a non-public one ends up as
      // NoSuchMethodException.
      return type.getConstructor(Configuration.class);
    } catch (NoSuchMethodException cause) {
      throw new ConfigurationException("The required constructor for "+serviceName+" is missing.",cause);
    } catch (SecurityException cause) {
      throw new ConfigurationException("The required constructor for "+serviceName+" is not accessible.",cause);
    }
  }

  private final String serviceName;
  private final Constructor<? extends TractionServiceServlet> constructor;

  public GwtServiceConfig(Configuration config) {
    super(config);

    // Load the service (implementation) class for this service.
    // This is a class name for a class which implements this service.
    this.serviceName = getRequiredNonBlankProperty(config,PROP_NAME_SERVICE);
    
    // Resolve the constructor once so that getService() can reuse it.
    this.constructor = loadConstructor(config,this.serviceName);
    
    // Try to use this Constructor to build the service. If this fails, the
    // exception will be wrapped and converted in a ConfigurationException to
    // prevent this object from even being created.
    try {
      // This builds one instance only to check it and then discards it. Catching Throwable means
      // even errors from the servlet's constructor stop this config from being created.
      tryToCreateServlet();
    } catch (Throwable cause) {
      throw new ConfigurationException("Failed to load GWT service class "+this.serviceName,cause);
    }
  }

  /**
   * Returns a new servlet instance on each call. On failure it logs and returns null instead of
   * throwing.
   */
  public final TractionServiceServlet getService() {
    // Create a new instance of the service component.
    try {
      return tryToCreateServlet();
    } catch (Exception cause) {
      Debug.logSevere(cause,"Failed to load GWT Service class " + serviceName);
    }

    return null;
  }

  /**
   * Exceptions thrown by the servlet's own constructor arrive wrapped in
   * InvocationTargetException.
   */
  private final TractionServiceServlet tryToCreateServlet() throws InvocationTargetException, InstantiationException, IllegalAccessException {
    return this.constructor.newInstance(getConfiguration());
  }
}
