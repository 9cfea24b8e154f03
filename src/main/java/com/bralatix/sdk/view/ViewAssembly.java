package com.bralatix.sdk.view;

import com.bralatix.sdk.skin.Skin;

/** The parts a view is put together from for one request. */
public interface ViewAssembly {
	Skin getSkin();

	/** The configuration of the view. */
	com.bralatix.sdk.Configuration getConfiguration();
}
