/*
 * Makes the traction view's main entry the scope's current entry and returns true. With no main
 * entry, the scope is left unchanged and the result is false.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.BooleanScopeTag;

public class ViewMainEntry extends BooleanScopeTag {

	/**
	 * Constructor
	 */
	public ViewMainEntry(Configuration config) {
		super(config);
	}

	@Override
	public boolean isTrue(Scope s) {
		final Entry main = s.getContext().getTractionView().getMainEntry();
		if (main != null) {
			s.setCurrentEntry(main);
			return true;
		}
		return false;
	}
}
