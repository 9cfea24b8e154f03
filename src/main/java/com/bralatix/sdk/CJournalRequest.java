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
}
