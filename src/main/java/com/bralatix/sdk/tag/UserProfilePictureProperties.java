/*
 * Resolves a user, either the one in scope or the request's principal. It warns and yields null
 * when there is none; otherwise it builds the picture with a display type computed from the scope.
 */
package com.bralatix.sdk.tag;

import com.bralatix.sdk.User;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.view.ProfilePicture;

import java.util.function.Function;

/** Finds the profile picture of the user in scope or of the user making the request. */
public final class UserProfilePictureProperties {
	private UserProfilePictureProperties() {
	}

	public static ProfilePicture getProfilePictureForCurrentUser(Tag tag, Scope scope, Function<Scope, ProfilePicture.DisplayType> type) {
		return getProfilePicture(tag, scope, scope.getCurrent(User.class), type);
	}

	public static ProfilePicture getProfilePictureForCurrentPrincipal(Tag tag, Scope scope, Function<Scope, ProfilePicture.DisplayType> type) {
		// The signed-in user of the request, not whatever User the template is currently
		// iterating.
		return getProfilePicture(tag, scope, scope.getContext().getUser(), type);
	}

	private static ProfilePicture getProfilePicture(Tag tag, Scope scope, User user, Function<Scope, ProfilePicture.DisplayType> type) {
		// The display type function is applied only when a user exists, so it is not evaluated for
		// a missing user.
		if (user == null) {
			tag.logMissingObjectWarning(scope, User.class);
			return null;
		}
		return ProfilePicture.forUser(user, type.apply(scope));
	}
}
