package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.NotFoundMessageException;
import com.bralatix.sdk.config.JavascriptFactory;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.sdl.Attribute;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.HtmlUtil;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.IncludeManager;
import com.tractionsoftware.commons.util.ObjectsUtil;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.Strings;

/**
 * Include a Javascript resource, either by a literal URL, by name
 * or by widget name.
 * 
 * <pre>
 * &lt;t:html.js url="" &gt;
 * </pre> 
 */
public class HTMLJS extends Tag {
  /**
   * Attribute names that pick the resource. They are never passed through to the script tag (see
   * canPassThroughAttribute).
   */
  public static final String ATTR_URL = "url";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_WIDGET = "widget";

  private static final JavascriptFactory jsFactory() {
	  return ServerConfiguration.getInstance().getJavascriptFactory();
  }
  
  
  public HTMLJS(Configuration config) { 
    super(config);
  }

  /**
   * Only the first of url=, name= and widget= that is present is used, in that order, and the
   * others are ignored. With none of them, nothing is written and a warning is logged.
   */
  @Override
  public final void eval(Scope scope, PrintWriter out) {

    // first try by URL
    String url = getUrl(scope);
    if (url != null) {
      includeByUrl(scope, out, url);
      return;
    }

    // next try by name
    String name = getName(scope);
    if (name != null) {
      includeByName(scope, out, name);
      return;
    }
    
    String widgetName = getWidgetName(scope);
    if (widgetName != null) {
      includeByWidgetName(scope, out, widgetName);
      return;
    }

    // otherwise warn about the misconfiguration
    this.logWarning(scope, new ConfigurationException(
            "No url=, name= or widget= attribute."),
            "No Javascript resource was indicated to be included");
  }

  /*
   * ====== Implementation Methods ===========================================
   */

  /**
   * Get the literal Javascript resource URL to include.
   * This is attribute url="..." 
   * 
   * @param scope
   * @return attribute url="..." 
   */
  protected String getUrl(final Scope scope) {
    return this.getAttributeValue(ATTR_URL, scope);
  }

  /**
   * Get the name of the Javascript file set to include.
   * This is used when url is not set. 
   * 
   * @param scope
   * @return attribute name="..." 
   */
  protected String getName(final Scope scope) {
    return this.getAttributeValue(ATTR_NAME, scope);
  }
  
  /**
   * Get the name of the widget whose Javascript to include.
   * This is used when neither url nor name is set. 
   * 
   * @param scope
   * @return attribute widget="..." 
   */
  protected String getWidgetName(final Scope scope) {
	  return this.getAttributeValue(ATTR_WIDGET, scope);
  }

  /**
   * Determine the mode of inclusion for this chunk of Javascript.
   * 
   * This is set with the mode="..." option, which accepts the legacy
   * values "inline" and "link" or the name of a mode.
   * 
   * @param scope
   * @return mode
   */
  protected IncludeManager.Mode getIncludeMode(final Scope scope) {
	  // The legacy values match ignoring case, so "Inline" and "LINK" are accepted too.
	  final String mode = this.getAttributeValue("mode", scope);
	  
	  // old legacy attribute support
	  if ("inline".equalsIgnoreCase(mode)) {
		  return IncludeManager.Mode.INLINE;
	  } else if ("link".equalsIgnoreCase(mode)) {
		  return IncludeManager.Mode.NORMAL;
	  }
	  
    // Any other value is looked up as a mode name. If the attribute is absent or unknown, the
    // result is the null default given here.
    return ObjectsUtil.enumFromString(
    		IncludeManager.Mode.class, 
    		mode, 
			null);
  }
  
  /**
   * Supply a map of any other attributes, filtered to exclude any known to be
   * SDL attributes that shouldn't be in a link.
   * 
   * @param scope
   * @return map
   */
  protected Map<String,String> getOtherAttributes(final Scope scope) {
    // Insertion order is kept so pass-through attributes are handed on in the order they are
    // declared on the tag.
    final Map<String,String> otherAttrs = new LinkedHashMap<>();
  	
  	for (final Attribute attr : this.getAttributes()) {
  		final String attrName = attr.getName();
      if (canPassThroughAttribute(scope, attrName)) {
        // Values are evaluated against the current scope on every call, so they can differ between
        // evaluations.
        otherAttrs.put(attrName, attr.eval(scope));
      }
    }
    
  	return otherAttrs;
  }
  
  /*
   * ====== Implementation Methods ===========================================
   */
  
  private final void includeByUrl(
      final Scope scope, 
      final PrintWriter out, 
      final String url) {
    // A missing resource or missing metadata is logged as a warning, and any other runtime failure
    // as an error. Either way an HTML comment is written in place of the script.
    try {
      scope
      .getContext()
      .getIncludeManager()
        .includeJavascriptByUrl(
            out, 
            url, 
            scope.getCurrentUrlGenerator(), 
            this.getOtherAttributes(scope),
            this.getIncludeMode(scope));
    } catch (NotFoundMessageException e) {
      writeFailure(scope, out, ATTR_URL + "=" + url, e);
      this.logWarning(scope, e, 
          "Failed to retrieve the necessary resource or metadata for including " + url);
    } catch (RuntimeException e) {
      writeFailure(scope, out, ATTR_URL + "=" + url, e);
      Debug.logError(e, "Failed to include a javascript for " + url, scope);
    }
  }
  
  private final void includeByName(
      final Scope scope, 
      final PrintWriter out, 
      final String name) {
    try {
      scope.getContext().getIncludeManager()
        .includeJavascriptByName(
            out,
            name,
            scope.getCurrentUrlGenerator(),
            this.getOtherAttributes(scope),
            this.getIncludeMode(scope));
    } catch (NotFoundMessageException e) {
      writeFailure(scope, out, ATTR_NAME + "=" + name, e);
      this.logWarning(scope, e,
      		"Failed to retrieve the necessary resource or metadata for including the named javascript collection " + name);
    } catch (RuntimeException e) {
      writeFailure(scope, out, ATTR_NAME + "=" + name, e);
      Debug.logError(e, "Failed to include a javascript collection named " + name, scope);
    }
  }
  
  private final void includeByWidgetName(
	      final Scope scope, 
	      final PrintWriter out, 
	      final String name) {
	    try {
	      scope.getContext().getIncludeManager()
          .includeJavascriptByWidgetName(
	              out,
	              name,
	              scope.getCurrentUrlGenerator(),
	              this.getOtherAttributes(scope),
	              this.getIncludeMode(scope));
	    } catch (NotFoundMessageException e) {
	      writeFailure(scope, out, ATTR_WIDGET + "=" + name, e);
	      this.logWarning(scope, e,
	      		"Failed to retrieve the necessary resource or metadata for including the named javascript collection " + name);
	    } catch (RuntimeException e) {
	      writeFailure(scope, out, ATTR_WIDGET + "=" + name, e);
	      Debug.logError(e, "Failed to include a javascript collection named " + name, scope);
	    }
	  }
  
  /**
   * Check a specific attribute and decide if it should just be
   * passed-through to the resulting tag as an HTML attribute.
   * 
   * @param scope
   * @param attrName
   * 
   * @return true if it should be passed through to the resulting script tag.
   */
  private final boolean canPassThroughAttribute(
      final Scope scope, 
      final String attrName) {

    // Matching ignores case, so "SRC" or "Type" are dropped as well. Any other attribute, such as
    // async="true", passes through.
    if (Strings.CI.equalsAny(attrName, ATTR_URL, ATTR_NAME, ATTR_WIDGET, "src", "type", "mode")) {
      return false;
    }
    
    return true;
  }
  
  private final void writeFailure(
      final Scope scope, 
      final PrintWriter out,
      final String param,
      final Exception e) {
    out.print("<!-- failed to include javascript ");
    out.print(param);
    // The exception message is added, escaped as literal text, only in dev mode. Otherwise the
    // output names only the attribute, e.g. "<!-- failed to include javascript url=/x.js-->".
    if (scope.getContext().getServer().runningInDevMode()) {
      // only if we are running in dev mode
      out.print(": ");
      out.print(HtmlUtil.getLiteralText(e.getMessage()));
    }
    out.print("-->");
  }
}
