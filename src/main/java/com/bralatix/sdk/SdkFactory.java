package com.bralatix.sdk;

import com.bralatix.sdk.edit.NewEntry;
import com.bralatix.sdk.edit.NewSingleReclassify;

/** Creates the SDK's objects for a request. */
public interface SdkFactory {
	/** The project with that name or id; an unknown one is not valid. */
	Project createProject(String nameOrId);

	/** The id of entry number entry of the project, or null when that is no valid id. */
	TractionId createTractionId(Project project, int entry);

	/** The id of the entry with that fully qualified id (project and number in one long). */
	TractionId createTractionId(long fqid);

	/** A change of the labels of the entry (or item) target, as the requesting user. */
	NewSingleReclassify createNewSingleReclassify(TractionId target) throws AuthenticationException, EntryOutOfRangeException;

	/** A new entry in the project, written by the requesting user. */
	NewEntry createNewEntry(Project project) throws AuthenticationException;

	/** A new comment on the entry id, in the project. */
	NewEntry createNewComment(Project project, TractionId id) throws AuthenticationException;
}
