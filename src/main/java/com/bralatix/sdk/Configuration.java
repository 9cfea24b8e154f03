package com.bralatix.sdk;

import com.bralatix.sdk.props.GetProperty;

/** The named properties that configure one configured object. */
public interface Configuration extends GetProperty {
	String getName();
}
