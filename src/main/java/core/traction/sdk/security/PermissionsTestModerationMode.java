package core.traction.sdk.security;

/** What a read test covers: PERMISSION tests the user's rights only, not an entry's moderation state. */
public enum PermissionsTestModerationMode {
	PERMISSION
}
