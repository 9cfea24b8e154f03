/*
 * Makes the traction view's main file the current file through FileTag.setCurrentFile and returns
 * true. With no main file, the scope is not changed and the result is false.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.File;
import com.bralatix.sdk.query.tag.FileTag;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.BooleanScopeTag;

public final class ViewMainFile extends BooleanScopeTag {

	/**
	 * Constructor
	 */
	public ViewMainFile(final Configuration config) {
		super(config);
	}

	@Override
	public final boolean isTrue(final Scope s) {
		final File main = s.getContext().getTractionView().getMainFile();
		if (main != null) {
			FileTag.setCurrentFile(s, main);
			return true;
		}
		return false;
	}
}
