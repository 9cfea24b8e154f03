package com.bralatix.sdk;

import java.util.List;

/**
 * What a request asks of the journal: the projects it names, within its context.
 */
public interface CJournalRequest {
	Context getContext();

	List<? extends Project> getProjects();

	/** The request's project when it names exactly one, else null. */
	Project getOnlyProject();

	/** A changeable copy. */
	JournalRequest copy();

	boolean isSearchActive();

	/** Whether the request names no project, and so spans all. */
	boolean includesAllProjects();

	/** The request's first project, or null. */
	Project getProject();

	/** The user the request is about (URL parameter user), or null. */
	User getTargetUser();
}
