package com.bralatix.sdk.event;

import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.User;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/** One event: its name, what it targets, when, by whom, and state shared by those who handle it. */
public interface EventContext {
	/** What an event targets, told by its name. */
	enum SourceType {
		ENTRY, FILE, USER, PROJECT, SYSTEM, UNKNOWN;

		private static final Set<String> ENTRY_EVENTS = Set.of("post", "edit", "reclassify", "erase", "email", "lock",
				"unlock", "publish", "unpublish", "hide", "show", "before_erase");

		/** Entry events by name; other events by their prefix: file_, user_, project_ and server_. */
		public static SourceType fromEvent(String event) {
			if (ENTRY_EVENTS.contains(event)) {
				return ENTRY;
			}
			return switch (event.substring(0, event.indexOf('_') + 1)) {
				case "file_" -> FILE;
				case "user_" -> USER;
				case "project_" -> PROJECT;
				case "server_" -> SYSTEM;
				default -> UNKNOWN;
			};
		}
	}

	String getEvent();

	SourceType getSourceType();

	TractionId getSource();

	String getFileSource();

	String getFileMoveDestination();

	boolean isFileDirectory();

	User getUserSource();

	Project getProjectSource();

	ConcurrentMap<Object, Object> getState();

	Date getDate();

	User getAuthorUser();

	String getSourceDocumentId();
}
