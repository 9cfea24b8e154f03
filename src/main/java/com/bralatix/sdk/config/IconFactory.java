package com.bralatix.sdk.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.util.IconFile;
import com.bralatix.sdk.view.ViewAction;

/** Icon files by path, and the icons of a view action. */
public interface IconFactory {
	IconFile getIconFile(String platformSpecificIconFilePath, Icon.ImageResourceType imageResourceType);

	ViewAction.Icons getActionIcons(Configuration actionConfig);
}
