package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.NotFoundMessageException;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.sdl.Attribute;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.Dimensions;
import com.bralatix.sdk.util.HtmlUtil;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.IncludeManager;
import com.tractionsoftware.commons.util.ObjectsUtil;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Base class for classes providing parameters to the main method for outputting an <img> tag.
 */
public abstract class HTMLImage extends Tag {

    /**
     * @tractionparam includeImageDialogAttributes
     * Whether to include the image dialog attributes in the generated <img> tag.
     */
    protected static final String ATTR_NAME_INCLUDE_IMAGE_DIALOG_ATTRIBUTES = "includeImageDialogAttributes";

    /**
     * @tractionparam width desired maximum width
     */
    public static final String ATTR_WIDTH = "width";

    /**
     * @tractionparam height desired maximum height
     */
    public static final String ATTR_HEIGHT = "height";

    /**
     * @tractionparam alt alternate text
     */
    public static final String ATTR_ALT = "alt";

    /**
     * @tractionparam title image title attribute
     */
    public static final String ATTR_TITLE = "title";

    /**
     * @tractionparam dataurl boolean indicating the data URL of the image should be used
     */
    public static final String ATTR_DATA_URL = "dataurl";

    /**
     * @tractionparam mode mode for integration
     */
    public static final String ATTR_MODE = "mode";

    /**
     * @tractionparam omitdimensions boolean indicating no dimensions should be put in the img tag.
     */
    public static final String ATTR_OMIT_DIMENSIONS = "omitdimensions";


    public HTMLImage(Configuration config) {
        super(config);
    }

    /**
     * Each call of the returned function looks the URL up in the journal. Preferred dimensions are
     * applied as they are and take priority over scaling to the maximum dimensions. A URL with no
     * icon maps to null.
     */
    public final Function<String, Icon> getDefaultStaticIconSupplier(Scope scope, Predicate<String> shouldRetrieveExternal) {
        return url -> {
            // Look up the image (e.g. size, metadata, etc.) for the URL.
            final Icon icon = scope.getContext().getJournal().getIcon(
                    url, scope.getCurrentJournalRequest(), shouldRetrieveExternal.test(url), true);

            if (icon == null) {
                return null;
            }

            // Apply the preferred dimensions, or else scale to the maximum dimensions, from the tag usage.
            final Dimensions<Integer> preferredDimensions = getPreferredDimensions(scope);
            if (preferredDimensions != null) {
                return icon.withDimensions(preferredDimensions);
            }

            final Dimensions<Integer> maxDimensions = getMaximumDimensions(scope);
            if (maxDimensions != null) {
                return icon.getScaled(maxDimensions);
            }

            return icon;
        };
    }

    @Override
    public final void eval(Scope scope, PrintWriter out) {
        // Null parameters produce only a warning; no img tag or failure comment is written.
        final IncludeManager.ImageParameters params = getParameters(scope);
        if (params == null) {
            logMissingObjectWarning(scope, IncludeManager.ImageParameters.class, "No parameters for the image to include");
            return;
        }

        // A missing resource is logged as a warning and any other RuntimeException as an error,
        // and both write an HTML comment instead of the image. Other throwables propagate to the
        // caller.
        try {
            scope.getContext().getIncludeManager().includeImage(out, params, scope.getCurrentUrlGenerator());
        } catch (NotFoundMessageException e) {
            writeFailure(scope, out, params, e);
            logWarning(scope, e, "Failed to retrieve the necessary resource or metadata for including " + params);
        } catch (RuntimeException e) {
            writeFailure(scope, out, params, e);
            Debug.logError(e, "Failed to include an image for " + params, scope);
        }
    }

    /**
     * The output is "<!-- failed to include image " followed by params, then the message in dev
     * mode, then "-->". Unlike the CSS tag, no space is written before "-->".
     */
    private final void writeFailure(Scope scope, PrintWriter out, IncludeManager.ImageParameters params, Exception e) {
        // Output an HTML comment with info about the problem that occurred while trying to include the image.
        out.print("<!-- failed to include image ");
        out.print(params);
        if (scope.getContext().getServer().runningInDevMode()) {
            out.print(": ");
            out.print(HtmlUtil.getLiteralText(e.getMessage()));
        }
        out.print("-->");
    }

    protected abstract IncludeManager.ImageParameters getParameters(Scope scope);

    /**
     * Unlike the icon path, no dialog title is passed here. The alternative icon is looked up only
     * when dialog attributes are requested.
     */
    protected final IncludeManager.ImageParameters getStaticParametersFromAttributes(
            Scope scope, String url, Predicate<String> shouldRetrieveExternal) {
        final boolean includeImageDialogAttributes = includeImageDialogAttributes(scope);
        return IncludeManager.createImageParametersForUrl(url,
                getDefaultStaticIconSupplier(scope, shouldRetrieveExternal),
                omitDimensions(scope),
                getPreferredMode(scope),
                getAlternateText(scope),
                getTitle(scope),
                getOtherAttributes(scope),
                includeImageDialogAttributes,
                includeImageDialogAttributes ? getAlternativeIconForImageDialog(scope) : null);
    }

    /**
     * If either attribute is non-blank, both are parsed, and a missing or unparsable side becomes
     * -1. For example, width="100" with no height gives (100, -1). Null is returned only when both
     * are blank.
     */
    protected final Dimensions<Integer> getDimensionsFromAttributes(Scope scope) {
        final String widthAttr = getAttributeValue("width", scope);
        final String heightAttr = getAttributeValue("height", scope);
        if (!StringUtils.isBlank(widthAttr) || !StringUtils.isBlank(heightAttr)) {
            return Dimensions.getInstanceInPixels(
                    NativeTypeConversion.stringToInt(widthAttr, -1),
                    NativeTypeConversion.stringToInt(heightAttr, -1));
        }

        return null;
    }

    /**
     * A missing or false omitdimensions attribute keeps the dimensions in the output.
     */
    protected boolean omitDimensions(Scope scope) {
        // if omitdimensions is true we don't output the dimensions at all
        if (NativeTypeConversion.stringToBoolean(getAttributeValue(ATTR_OMIT_DIMENSIONS, scope, null), false)) {
            return true;
        }

        return false;
    }

    protected IncludeManager.Mode getPreferredMode(Scope scope) {
        // If "dataurl" is true, treat it definitely as a forced usage of INLINE.
        final String dataUrlsAttr = getAttributeValue(ATTR_DATA_URL, scope);
        // A true dataurl forces INLINE regardless of mode. Otherwise mode is read as a Mode name,
        // and an absent or unknown value gives null.
        if (dataUrlsAttr != null && NativeTypeConversion.stringToBoolean(dataUrlsAttr, false)) {
            return IncludeManager.Mode.INLINE;
        }

        // Otherwise interpret the "mode" attribute value, if any.
        return ObjectsUtil.enumFromString(IncludeManager.Mode.class, getAttributeValue(ATTR_MODE, scope), null);
    }

    protected Dimensions<Integer> getPreferredDimensions(Scope scope) {
        // By default there are no preferred dimensions; only the maximum dimensions are applied.
        return null;
    }

    /**
     * Returns null when width and height are both blank or neither is valid; the icon is then used
     * unscaled.
     */
    protected Dimensions<Integer> getMaximumDimensions(Scope scope) {
        final Dimensions<Integer> maxDimensions = getDimensionsFromAttributes(scope);
        if (maxDimensions != null && maxDimensions.hasAtLeastOneValidDimension()) {
            return maxDimensions;
        }

        return null;
    }

    protected String getAlternateText(Scope scope) {
        return getAttributeValue("alt", scope);
    }

    protected String getTitle(Scope scope) {
        return getAttributeValue("title", scope);
    }

    protected Map<String, String> getOtherAttributes(Scope scope) {
        final Map<String, String> otherAttrs = new LinkedHashMap<>();
        addPassThroughAttributesToOtherAttributes(scope, otherAttrs);
        return otherAttrs;
    }

    protected final void addPassThroughAttributesToOtherAttributes(Scope scope, Map<String, String> otherAttrs) {
        for (Attribute attr : getAttributes()) {
            final String attrName = attr.getName();
            if (canPassThroughAttribute(scope,  attrName)) {
                otherAttrs.put(attrName, attr.eval(scope));
            }
        }
    }

    private final boolean canPassThroughAttribute(Scope scope, String attrName) {
        // attributes handled by this tag itself are not passed through
        if (Strings.CI.equalsAny(attrName, new CharSequence[] {"src", ATTR_WIDTH, ATTR_HEIGHT, ATTR_ALT, ATTR_TITLE, ATTR_DATA_URL, ATTR_OMIT_DIMENSIONS, ATTR_MODE, ATTR_NAME_INCLUDE_IMAGE_DIALOG_ATTRIBUTES})) {
            return false;
        }

        // The subclass hook runs after the built-in exclusions. It can only keep further names
        // out, never let an excluded one through.
        if (shouldOmitFromHtmlAttributes(scope, attrName)) {
            return false;
        }

        return true;
    }

    protected boolean shouldOmitFromHtmlAttributes(Scope scope, String attrName) {
        // protected hook to allow an HTMLImage subclass to keep some of its attributes
        // out of the generated HTML
        return false;
    }

    /**
     * An absent or non-true attribute value gives false.
     */
    protected boolean includeImageDialogAttributes(Scope scope) {
        if (NativeTypeConversion.stringToBoolean(getAttributeValue(ATTR_NAME_INCLUDE_IMAGE_DIALOG_ATTRIBUTES, scope), false)) {
            return true;
        }

        return false;
    }

    /**
     * Hook for subclasses; the default of null gives no alternative icon.
     */
    protected Icon getAlternativeIconForImageDialog(Scope scope) {
        return null;
    }
}
