package com.bralatix.sdk;

/** A denied permission. */
public class TractionSecurityException extends RuntimeException {
	public TractionSecurityException(String message) {
		super(message);
	}

	/** Answers the request with a sign-in prompt for the failed authentication. */
	public static void sendLoginPrompt(AuthenticationException e, Context context) {
		e.bail(context);
	}
}
