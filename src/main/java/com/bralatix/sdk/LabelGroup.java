package com.bralatix.sdk;

/** A named group of a project's labels. */
public interface LabelGroup {
	String getName();
}
