package core.traction.sdk;

/** Acts for a user other than the request's; the super user may change any user. */
public final class OtherUserContext {
	private static final OtherUserContext SUPER = new OtherUserContext();

	private OtherUserContext() {
	}

	public static OtherUserContext forSuper() {
		return SUPER;
	}
}
