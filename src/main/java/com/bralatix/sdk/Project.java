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
}
