package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.view.IncludeManager;

import org.apache.commons.lang3.Strings;

/**
 * A direct image inclusion from a literal URL, given by the attribute url="...".
 */
public class HTMLStaticImage extends HTMLImage {
  public static final String ATTR_URL = "url";
  public static final String ATTR_RETRIEVE_EXTERNAL = "retrieveExternal";
  
  public HTMLStaticImage(Configuration config) {
    super(config);
  }

  @Override
  protected final IncludeManager.ImageParameters getParameters(final Scope scope) {
    // The retrieval decision is passed as a callback that is given a URL.
    return this.getStaticParametersFromAttributes(scope, this.getUrl(scope), (final String url) -> {
      return this.shouldRetrieveExternal(scope, url);
    });
  }
  
  /*
   * ====== Implementation Methods ===========================================
   */
  
  /**
   * Get the literal image resource URL to include.
   * This is attribute url="..." 
   * 
   * @param scope
   * @return the url in the attribute "url"
   */
  protected String getUrl(final Scope scope) {
    return this.getAttributeValue(ATTR_URL, scope);
  }
  
  /**
   * Get whether the static resource should be retrieved if it is located externally.
   * 
   * @param scope
   * @param url
   * @return true if an external resource should be retrieved
   */
  protected boolean shouldRetrieveExternal(final Scope scope, final String url) {
    // Defaults to false when retrieveExternal= is not given. The url argument is not consulted
    // here, but overrides can use it.
    return NativeTypeConversion.stringToBoolean(this.getAttributeValue(ATTR_RETRIEVE_EXTERNAL, scope), false);
  }
  
  /**
   * Check a specific attribute and decide if it should be left out of
   * the resulting tag's HTML attributes.
   * 
   * @param scope
   * @param attrName
   * 
   * @return true if it should be omitted from the resulting tag.
   */
  @Override
  protected boolean shouldOmitFromHtmlAttributes(final Scope scope, final String attrName) {
    // always omit these attributes
    if (Strings.CI.equalsAny(attrName, ATTR_URL, ATTR_RETRIEVE_EXTERNAL)) return true;
    // Only url and retrieveExternal, matched ignoring case, are dropped. Every other attribute is
    // kept.
    return false;
  }
}
