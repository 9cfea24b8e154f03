/*
 * Supplies EntrySetContains with the EntrySet that VariableTag.getVariableValue resolves for this
 * tag in the given scope.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.EntrySet;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.VariableTag;

public final class VariableEntrySetContains extends EntrySetContains {

	/**
	 * Constructor
	 */
	public VariableEntrySetContains(final Configuration config) {
		super(config);
	}

	@Override
	protected final EntrySet getEntrySet(final Scope scope) {
		return VariableTag.getVariableValue(this, scope, EntrySet.class);
	}
}
