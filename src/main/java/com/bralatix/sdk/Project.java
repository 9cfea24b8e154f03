package com.bralatix.sdk;

import com.bralatix.sdk.util.ActiveStatusFilter;

/**
 * A project of the journal.
 */
public interface Project extends ActiveStatusFilter.Activatable {
	int getId();

	String getName();

	boolean isValid();

	ProjectSettings getSettings();

	/** The key that names the project in URLs (parameter proj): its name. */
	default String getKey() {
		return getName();
	}

	/** The groups of the project's labels. */
	java.util.List<? extends LabelGroup> getLabelGroups(Context context);
}
