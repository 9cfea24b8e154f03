package com.bralatix.sdk;

/** An image shown on a page. */
public interface Icon {
	/** What an image is used for. */
	enum ImageResourceType {
		FILE_ICON, ACTION_ICON, LABEL_ICON
	}

	/** The name of the image file. */
	String getFilename();
}
