package com.bralatix.sdk.util;

import com.bralatix.sdk.Icon;

/** An image file and the icon that shows it. */
public interface IconFile {
	Icon getImage();

	String getFilename();
}
