/*
 * Loops over the reference types in the request URL and runs the tag body once for each type, with
 * that type stored as the scope's current ReferenceType.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.SimpleIteratorLoopTag;

public final class UrlReferenceTypes extends SimpleIteratorLoopTag<ReferenceType> {

	/**
	 * Constructor
	 */
	public UrlReferenceTypes(final Configuration config) {
		super(config);
	}

	@Override
	protected final Iterable<? extends ReferenceType> getValues(final Scope scope, final Scope localScope) {
		return scope.getContext().getUrl().getReferenceTypes();
	}

	@Override
	protected final void modifyScope(final Scope s, final Iterable<? extends ReferenceType> iterable, final ReferenceType currentValue, final int offset) {
		// The value is stored under ReferenceType.class, so tags that read that current value see
		// this pass's type.
		s.setCurrent(ReferenceType.class, currentValue);
	}
}
