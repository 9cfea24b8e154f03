package com.bralatix.sdk;

import com.bralatix.sdk.form.StandardDateRange;

import java.util.Collection;
import java.util.Set;

/** A journal request that can be changed. */
public interface JournalRequest extends CJournalRequest {
	/** The projects to read; null or empty means those of the request's URL. */
	void setProjects(Collection<? extends Project> projects);

	void setProject(Project project);

	void setSearchActive(boolean active);

	StandardDateRange getFocusRange();

	void setFocusRange(StandardDateRange range);

	/** The search text; null for none. */
	void setSearch(String search);

	void setRequestedAuthors(Set<? extends User> authors);

	/** Asks (with the search active) for the entries that carry any of these labels. */
	void setRequestedLabels(Set<? extends LabelName> labels);

	void setRequestedIndexEntryTypeNames(Set<String> names);

	/** 1 oldest first, 2 newest first. */
	void setSortOrder(int sortOrder);

	/** How much of each entry to read: 'n' normal, 'f' and 's' rough. */
	void setVolume(char volume);

	/** Reads the results from index from (inclusive) to to (exclusive). */
	void setIndexRange(int from, int to);
}
