/*
 * Holds a tag name, a class name and an id. It exposes them as the properties "tag", "class" and
 * "id" through GetProperty, and reports the same three names from getPropertyNames.
 */
package com.bralatix.sdk.sdl.tag.html;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.props.GetProperty;

import java.util.Set;

class CSSSelector implements GetProperty {
	private static final String TAG = "tag";
	private static final String CLASS = "class";
	private static final String ID = "id";

	protected String tag;
	protected String className;
	protected String id;

	public static final Set<String> SELECTOR_PROPERTIES = ImmutableSet.of(TAG, CLASS, ID);

	public CSSSelector(String tag, String className, String id) {
		this.tag = tag;
		this.className = className;
		this.id = id;
	}

	@Override
	public String getProperty(String name) {
		return switch (name) {
			case TAG -> this.tag;
			case CLASS -> this.className;
			case ID -> this.id;
			// A null or unrecognised property name gives null instead of an exception.
			case null, default -> null;
		};
	}

	@Override
	public Set<String> getPropertyNames() {
		// Always returns the same shared immutable set.
		return SELECTOR_PROPERTIES;
	}
}
