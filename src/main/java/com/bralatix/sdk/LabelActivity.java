package com.bralatix.sdk;

/** How often a label was added to and removed from entries in a request's focus range, and how many entries carry it. */
public interface LabelActivity {
	LabelName getLabelName();

	int getAddedCount();

	int getRemovedCount();

	int getEntryCount();
}
