package com.bralatix.sdk;

import com.bralatix.sdk.util.Dimensions;

/** An image shown on a page. */
public interface Icon {
	/** What an image is used for. */
	enum ImageResourceType {
		FILE_ICON, ACTION_ICON, LABEL_ICON
	}

	/** The name of the image file. */
	String getFilename();

	/** The image that a URL shows. */
	static Icon forUrl(String url) {
		return () -> url;
	}

	/** The URL that shows the image. */
	default String getUrl() {
		return getFilename();
	}

	/** The size to show the image at, or null when not known. */
	default Dimensions<Integer> getDimensions() {
		return null;
	}

	/** The width to show the image at, or null when not known. */
	default Integer getWidth() {
		return getDimensions() == null ? null : getDimensions().getWidth();
	}

	/** The height to show the image at, or null when not known. */
	default Integer getHeight() {
		return getDimensions() == null ? null : getDimensions().getHeight();
	}

	/** The URL that shows the image on the pages that urlgen makes. */
	default String getImageURL(TractionUrlGenerator urlgen) {
		return getUrl();
	}

	default String getAltText() {
		return null;
	}

	default String getTitle() {
		return null;
	}

	/** This image shown at exactly that size. */
	default Icon withDimensions(Dimensions<Integer> dimensions) {
		return new Sized(this, dimensions);
	}

	/** This image shrunk to fit inside max, keeping its aspect ratio when its size is known. */
	default Icon getScaled(Dimensions<Integer> max) {
		Dimensions<Integer> size = getDimensions();
		return withDimensions(size == null || !size.hasAtLeastOneValidDimension() ? max : Dimensions.scaleToFit(size, max));
	}

	/** An image with a size set. */
	record Sized(Icon icon, Dimensions<Integer> getDimensions) implements Icon {
		@Override
		public String getFilename() {
			return this.icon.getFilename();
		}

		@Override
		public String getUrl() {
			return this.icon.getUrl();
		}

		@Override
		public String getAltText() {
			return this.icon.getAltText();
		}

		@Override
		public String getTitle() {
			return this.icon.getTitle();
		}
	}
}
