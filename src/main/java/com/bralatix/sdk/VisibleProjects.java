package com.bralatix.sdk;

import com.bralatix.sdk.iter.ProjectIterator;

import java.util.Collection;

/** The projects the requesting user can see, and those where it may do more. */
public interface VisibleProjects {
	Collection<? extends Project> getAllVisibleProjects();

	ProjectIterator getAllIterator();

	ProjectIterator getActiveVisibleIterator();

	ProjectIterator getInactiveVisibleIterator();

	ProjectIterator getAdministerIterator();

	ProjectIterator getReadIterator();

	ProjectIterator getAuthorIterator();

	ProjectIterator getReclassifyIterator();
}
