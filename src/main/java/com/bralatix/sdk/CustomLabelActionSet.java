package com.bralatix.sdk;

/** The custom label actions of a journal. */
public interface CustomLabelActionSet {
	/** The action with this unique id, or null. */
	CustomLabelAction findCustomLabelAction(String uniqueId);
}
