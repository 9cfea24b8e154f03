package com.bralatix.sdk;

import com.bralatix.sdk.util.ActiveStatusFilter;

/**
 * A user of the journal.
 */
public interface User extends ActiveStatusFilter.Activatable {
	int getId();

	String getName();

	String getDisplayName();

	boolean isValid();

	boolean isVisitor();
}
