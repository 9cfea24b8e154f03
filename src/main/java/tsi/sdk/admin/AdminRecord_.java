package tsi.sdk.admin;

/** The record of one admin change, passed to the listeners it reaches. */
public final class AdminRecord_ {
	private AdminRecord_() {
	}

	public static AdminRecord_ createInstance() {
		return new AdminRecord_();
	}
}
