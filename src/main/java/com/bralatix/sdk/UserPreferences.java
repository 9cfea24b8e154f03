package com.bralatix.sdk;

import com.bralatix.sdk.event.NotificationProfile;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.tractionsoftware.commons.util.ObjectsUtil;

import java.util.ArrayList;
import java.util.List;

/** A user's preferences, from the user's stored data. */
public class UserPreferences {
	/** Whether the user edits in rich text (YES), plain text (NO), or as the browser allows (DEFAULT). */
	public enum RichTextEditPreference {
		DEFAULT, NO, YES
	}

	private final GetProperty data;

	public UserPreferences(GetProperty data) {
		this.data = data;
	}

	/** Preference notificationprofiles: the names of the user's profiles, the default first. */
	public List<NotificationProfile> getNotificationProfiles() {
		List<String> names = new ArrayList<>();
		NativeTypeConversion.stringToList(data.getProperty("notificationprofiles"), names);
		return names.stream().map(NotificationProfile::new).toList();
	}

	/** Preference richtext_edit. */
	public RichTextEditPreference getRichTextEditPreference() {
		return ObjectsUtil.enumFromString(RichTextEditPreference.class, data.getProperty("richtext_edit"), RichTextEditPreference.DEFAULT);
	}
}
