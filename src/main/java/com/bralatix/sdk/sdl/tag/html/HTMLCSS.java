/*
 * Writes a stylesheet into the page through the include manager, found either by URL or by
 * stylesheet name. eval tries the url attribute first, then name. When neither is present, it logs
 * a configuration warning. Both paths pass the media, the current URL generator, the pass-through
 * attributes and the include mode. A failure becomes an HTML comment in the output, and the
 * exception message is added to it only in dev mode.
 */
package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.NotFoundMessageException;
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
 * A tag for including a CSS file into a page.
 */
public class HTMLCSS extends Tag {
	/** 
	 * @tractionparam URL of a CSS file to include
	 */
	public static final String ATTR_URL = "url";
	
	/** 
	 * @tractionparam name of a stylesheet to include
	 */
	public static final String ATTR_NAME = "name";

	/** 
	 * @tractionparam media to apply the CSS file to
	 */
	public static final String ATTR_MEDIA = "media";
	
	/**
     * @tractionparam mode mode for inclusion
     */
    public static final String ATTR_MODE = "mode";

    /**
     * Value for {@link #ATTR_MODE}: Indicates that an external stylesheet should be included inline.
     */
    public static final String MODE_INLINE = "inline";

    /**
     * Value for {@link #ATTR_MODE}: Indicates that an external stylesheet should be linked.
     */
    public static final String MODE_LINK = "link";

    /**
     * Default value for {@link #ATTR_MODE}.
     */
    public static final String MODE_DEFAULT = MODE_LINK;
	
	public HTMLCSS(Configuration config) {
		super(config);
	}

	@Override
	public final void eval(Scope scope, PrintWriter out) {
		// url takes precedence, so when both url and name are given, name is ignored.
		final String url = getUrl(scope);
		if (url != null) {
			includeByUrl(scope, out, url);
			return;
		}

		final String name = getName(scope);
		if (name != null) {
			includeByName(scope, out, name);
			return;
		}

		// In this case nothing is written to the output; only a warning is logged.
		logWarning(scope, new ConfigurationException("No url= or name= attribute."), "No CSS resource was indicated to be included");
	}

	protected String getUrl(Scope scope) {
		return getAttributeValue(ATTR_URL, scope);
	}

	protected String getName(Scope scope) {
		return getAttributeValue(ATTR_NAME, scope);
	}

	protected String getMedia(Scope scope) {
		return getAttributeValue(ATTR_MEDIA, scope);
	}

	/**
	 * "inline" and "link" match ignoring case. For example, mode="Inline" gives INLINE and
	 * mode="LINK" gives NORMAL. Any other value, including no value, goes to enumFromString with
	 * null as its fallback.
	 */
	protected IncludeManager.Mode getIncludeMode(Scope scope) {
		final String mode = getAttributeValue(ATTR_MODE, scope);
		if (MODE_INLINE.equalsIgnoreCase(mode)) {
			// Include the stylesheet content inline.
			return IncludeManager.Mode.INLINE;
		} else if (MODE_LINK.equalsIgnoreCase(mode)) {
			// Write a normal link to the stylesheet.
			return IncludeManager.Mode.NORMAL;
		} else {
			// Otherwise interpret the value as a mode name, if one was given.
			return ObjectsUtil.enumFromString(IncludeManager.Mode.class, mode, null);
		}
	}

	/**
	 * Each tag attribute that canPassThroughAttribute accepts is evaluated and kept in declaration
	 * order, because the map is a LinkedHashMap.
	 */
	protected Map<String,String> getOtherAttributes(Scope scope) {
		final Map<String,String> otherAttrs = new LinkedHashMap<>();
		for (Attribute attr : getAttributes()) {
			final String attrName = attr.getName();
			if (canPassThroughAttribute(scope,  attrName)) {
				otherAttrs.put(attrName, attr.eval(scope));
			}
		}
		return otherAttrs;
	}

	private final void includeByUrl(Scope scope, PrintWriter out, String url) {
		// A missing resource is logged as a warning and any other runtime failure as an error.
		// Both write a failure comment, so the rest of the page still renders.
		try {
			scope.getContext().getIncludeManager().includeStylesheetByUrl(out, url,
					getMedia(scope), null,
					scope.getCurrentUrlGenerator(),
					getOtherAttributes(scope), getIncludeMode(scope));
		} catch (NotFoundMessageException e) {
			writeFailure(scope, out, "url=" + url, e);
			logWarning(scope, e, "Failed to retrieve the necessary resource or metadata for including " + url);
		} catch (RuntimeException e) {
			writeFailure(scope, out, "url=" + url, e);
			Debug.logError(e, "Failed to include a stylesheet for " + url, scope);
		}
	}

	private final void includeByName(Scope scope, PrintWriter out, String name) {
		try {
			scope.getContext().getIncludeManager().includeStylesheetByName(out, name,
					getMedia(scope), scope.getCurrentUrlGenerator(),
					getOtherAttributes(scope), getIncludeMode(scope));
		} catch (NotFoundMessageException e) {
			writeFailure(scope, out, "name=" + name, e);
			logWarning(scope, e, "Failed to retrieve the necessary resource or metadata for including the named stylesheet " + name);
		} catch (RuntimeException e) {
			writeFailure(scope, out, "name=" + name, e);
			Debug.logError(e, "Failed to include a stylesheet named " + name, scope);
		}
	}
	
	private final boolean canPassThroughAttribute(Scope scope, String attrName) {
		// Names are compared ignoring case, so an attribute such as HREF or Media is also kept out
		// of the pass-through attributes.
		if (Strings.CI.equalsAny(attrName, new CharSequence[] {ATTR_URL, ATTR_NAME, ATTR_MEDIA, ATTR_MODE, "rel", "href", "type"})) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes a comment such as "<!-- failed to include CSS url=/a.css -->". In dev mode, ": " and
	 * the message are inserted just before the closing space.
	 */
	private final void writeFailure(Scope scope, final PrintWriter out, final String param, final Exception e) {
		out.print("<!--");
		out.print(" failed to include CSS ");
		out.print(param);
		if (scope.getContext().getServer().runningInDevMode()) {
			out.print(": ");
			// The exception message is escaped as literal text before it is written inside the
			// comment.
			out.print(HtmlUtil.getLiteralText(e.getMessage()));
		}
        out.print(' ');
		out.print("-->");
	}
}
