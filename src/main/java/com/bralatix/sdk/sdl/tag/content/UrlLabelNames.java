/*
 * Loops over the label names in the request URL and runs the tag body once for each name, with
 * that name set as the scope's current label name.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.SimpleIteratorLoopTag;
import com.bralatix.sdk.tag.LabelNameTag;

public class UrlLabelNames extends SimpleIteratorLoopTag<LabelName> {

	/**
	 * Constructor
	 */
	public UrlLabelNames(final Configuration config) {
		super(config);
	}

	@Override
	protected final Iterable<? extends LabelName> getValues(final Scope scope, final Scope localScope) {
		return scope.getContext().getUrl().getLabelNames();
	}

	@Override
	protected final void modifyScope(final Scope s, final Iterable<? extends LabelName> iterable, final LabelName currentValue, final int offset) {
		// Each pass overwrites the current label name, so the body sees only the name for its own
		// pass.
		LabelNameTag.setCurrentLabelName(s, currentValue);
	}
}
