package com.bralatix.sdk;

/** How many entries of a request carry a label. */
public interface LabelUsage {
	LabelName getLabelName();

	int getEntryCount();
}
