package com.bralatix.sdk;

/** The request's user may not do what it asked. */
public class AuthenticationException extends TractionException {
	public AuthenticationException(String message) {
		super(message);
	}

	/** Answers the request with 401, asking it to sign in. */
	public void bail(Context context) {
		context.getResponse().setStatus(401);
	}
}
