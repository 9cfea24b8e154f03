package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.CompiledTemplate;
import com.bralatix.sdk.sdl.SdlFactory;
import com.bralatix.sdk.util.log.Debug;

/**
 * A {@link ConfiguredElement} that describes a UI Widget in some collection of
 * configuration data.
 *
 */
public final class GwtWidgetConfig extends ConfiguredElement {
  private static final String PROP_NAME_JS = "js";

  /**
   * Both fields are optional and hold null when the property is not configured.
   */
  private final String jsUrlPath;
  private final String sdlTemplate;

  public GwtWidgetConfig(Configuration config) {
    super(config);

    // Store the SDL template name (optional).
    sdlTemplate = SimpleProperties.loadString(getConfiguration(),"sdl");

    // Store the paths to the published JavaScript (optional).
    jsUrlPath = SimpleProperties.loadString(getConfiguration(),PROP_NAME_JS);
  }
  
  /**
   * Get this GWT widget's {@link CompiledTemplate} instance.
   * @param sdlFactory the {@link SdlFactory} to use to get the template.
   * @return the {@link CompiledTemplate} for this widget, or {@code null} if none is configured.
   */
  public final CompiledTemplate getTemplate(SdlFactory sdlFactory) {
    // No "sdl" property was configured, so sdlFactory is not consulted.
    if (sdlTemplate==null) {
      return null;
    }
    
    return sdlFactory.getCompiledTemplate(sdlTemplate);
  }

  /**
   * Get the URL path for this GWT widget's compiled JavaScript.
   * @return the URL path for this GWT widget's compiled JavaScript.
   */
  public final String getJavascriptUrl() {
    // When the GWT pretty debugging mode is enabled, load the pretty module.
    if (jsUrlPath==null) {
      // Returning here comes before the debug rewrite, so replace is never called on null.
      return null;
    }
    
    // For example, "/html/gwt/w/w.js" becomes "/html/gwt/pretty/w/w.js". Every occurrence of
    // "/html/gwt/" is rewritten.
    if (Debug.gwt.enabled()) {
      return jsUrlPath.replace("/html/gwt/","/html/gwt/pretty/"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    return jsUrlPath;
  }
}
