/*
 * Wraps a property source and passes name lookups straight to it. It also builds the custom label
 * action set from that same source.
 */
package com.bralatix.sdk;

import com.bralatix.sdk.props.GetProperty;

import core.traction.sdk.CustomLabelActionSet_;

import java.util.Set;

/** The journal's properties, with their defaults, and the settings stored in them. */
public final class JournalProperties implements GetProperty {
	private final GetProperty props;

	public JournalProperties(GetProperty props) {
		this.props = props;
	}

	@Override
	public String getProperty(String name) {
		return this.props.getProperty(name);
	}

	@Override
	public Set<String> getPropertyNames() {
		return this.props.getPropertyNames();
	}

	/**
	 * A new action set is built on each call, over the same wrapped properties.
	 */
	public CustomLabelActionSet getCustomLabelActionSet(Context context) {
		return new CustomLabelActionSet_(this.props);
	}
}
