package com.bralatix.sdk.view;

import com.bralatix.sdk.Icon;
import com.bralatix.sdk.User;
import com.bralatix.sdk.util.Dimensions;

/** A user's picture at one display size: the image /images/profiles/NAME.png, shown square. */
public record ProfilePicture(Icon getImage, String getOwnerDisplayName) {
	/** The sizes a profile picture is shown at. */
	public enum DisplayType {
		SMALL(24), MEDIUM(48), LARGE(160);

		private final int pixels;

		DisplayType(int pixels) {
			this.pixels = pixels;
		}

		/** The type of that name in any case; MEDIUM for null or an unknown name. */
		public static DisplayType fromName(String name) {
			return com.tractionsoftware.commons.util.ObjectsUtil.enumFromString(DisplayType.class, name, MEDIUM);
		}
	}

	public static ProfilePicture forUser(User user, DisplayType type) {
		String url = "/images/profiles/" + user.getName() + ".png";
		return new ProfilePicture(Icon.forUrl(url).withDimensions(Dimensions.getInstanceInPixels(type.pixels, type.pixels)), user.getDisplayName());
	}
}
