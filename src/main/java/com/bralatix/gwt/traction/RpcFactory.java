package com.bralatix.gwt.traction;

import com.bralatix.gwt.traction.client.EntryDetails;
import com.bralatix.gwt.traction.client.Goal;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.util.ActiveStatusFilter;

import core.traction.Engine;

import java.util.List;
import java.util.stream.Collectors;

import tsi.sdk.Entry_;
import tsi.search.EntriesSearchSource;

/** Turns the client's query parameters into search-source specs, and entries into what the client shows. */
public final class RpcFactory {
	/** Whether a search keeps to some authors. */
	public enum AuthorFilterType {
		ANY, INCLUDE;

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	private RpcFactory() {
	}

	/** The entry type names as a comma list. */
	public static String getRequestedIndexEntryTypesSpec(List<String> entryTypes) {
		return String.join(",", entryTypes);
	}

	public static AuthorFilterType getRequestedAuthorFilterType(List<Integer> authors) {
		return authors.isEmpty() ? AuthorFilterType.ANY : AuthorFilterType.INCLUDE;
	}

	/** The ids of the authors the filter accepts, as a comma list. */
	public static String getRequestedAuthorIdsSpec(List<Integer> authors, ActiveStatusFilter filter) {
		return authors.stream().filter(id -> filter.test(Engine.atoms.getUser(id))).map(String::valueOf).collect(Collectors.joining(","));
	}

	/** The project names as a comma list. */
	public static String getRequestedProjectSpec(List<String> projects) {
		return String.join(",", projects);
	}

	public static EntryDetails createEntryDetails(Entry entry) {
		return fill(new EntryDetails(), entry);
	}

	/** A goal, completed when it carries the completed label of the "goals" search source. */
	public static Goal createGoal(Entry entry) {
		Goal goal = fill(new Goal(), entry);
		goal.completed = ((EntriesSearchSource) ServerConfiguration.getInstance().getSearchFactory().getUnifiedSearchSource(Entry.class, "goals"))
				.isCompleted(((Entry_) entry).getMsg());
		return goal;
	}

	private static <T extends EntryDetails> T fill(T details, Entry entry) {
		details.id = entry.getTractionId().getName();
		details.project = entry.getTractionId().getProject().getName();
		details.title = entry.getTitle();
		details.author = entry.getAuthor().getName();
		details.date = entry.getDate();
		return details;
	}
}
