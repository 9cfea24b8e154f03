package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.util.Dimensions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Convenient tag for including a blank pixel image instead of having to repeat the path in every
 * template.
 */
public final class HTMLBlankImage extends HTMLStaticImage {
	/**
	 * Default path of the blank pixel image.
	 * @see #getUrl(Scope)
	 */
	public static final String SINGLE_BLANK_PIXEL_IMAGE_URL_PATH = "/images/modern/px.gif";

	private final String urlPath;

	public HTMLBlankImage(Configuration config) {
		super(config);

		// The "url" configuration property overrides the default path. It is read once at
		// construction, so every evaluation of this tag instance uses the same URL.
		this.urlPath = SimpleProperties.loadString(getConfiguration(), "url", SINGLE_BLANK_PIXEL_IMAGE_URL_PATH);
	}

	@Override
	protected final String getUrl(Scope scope) {
		return urlPath;
	}

	@Override
	protected final Map<String, String> getOtherAttributes(Scope scope) {
		final Map<String,String> otherAttrs = new LinkedHashMap<>();
		// border="0" goes in first. A tag attribute named "border" replaces its value, and the
		// LinkedHashMap keeps the entry in its first position.
		otherAttrs.put("border", "0");
		addPassThroughAttributesToOtherAttributes(scope, otherAttrs);
		return otherAttrs;
	}

	@Override
	protected final Dimensions<Integer> getPreferredDimensions(Scope scope) {
		final Dimensions<Integer> preferredDimensions = getDimensionsFromAttributes(scope);
		// Here width and height are applied as exact preferred dimensions. The base class instead
		// uses them only as maximums for scaling.
		if (preferredDimensions != null && preferredDimensions.hasAtLeastOneValidDimension()) {
			return preferredDimensions;
		}
		return null;
	}
}
