package com.bralatix.sdk;

import com.bralatix.sdk.skin.Skin;

/**
 * A project's settings.
 */
public interface ProjectSettings {
	/** Whether the project's own skin replaces the reader's preferred one. */
	boolean isSkinOverride();

	Skin getSkin(Context context);

	/** A stored setting of the project, or null. */
	String getProperty(String name);
}
