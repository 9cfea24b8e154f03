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

	/** Whether this is an account of the system (e.g. the guest) rather than of a person. */
	boolean isBuiltInAccount();

	default boolean isNamedAccount() {
		return !isBuiltInAccount();
	}

	/** Whether this is the user the request runs as. */
	boolean isRequestingUser(Context context);

	/** The user's id collections. */
	IdCollectionSet getIdCollections(Context context);

	/** The project the user's live-blog posts go to, or null. */
	Project getLiveblogProject(Context context);

	/** The project the user's status updates go to, or null. */
	Project getStatusProject(Context context);

	/** The project that holds the user profiles, or null. */
	Project getProfileProject(Context context);

	/** What the requesting user may do with this user. */
	interface Permissions {
		boolean canCreateOrEditProfile();
	}

	Permissions getPermissions(Context context);

	UserPreferences getUserPreferences(Context context);
}
