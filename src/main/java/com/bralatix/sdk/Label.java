package com.bralatix.sdk;

/** A label on an item. */
public interface Label extends LabelName {
	/** Whether a label is on an item now, or was once. */
	enum Status {
		CURRENT, REMOVED
	}

	/** The name of the label. */
	default LabelName getLabelName() {
		return this;
	}
}
