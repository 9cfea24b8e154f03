package com.bralatix.sdk.edit;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Context;

/** A submit refused because the user lacks the rights. */
public class SubmitAuthenticationException extends SubmitException {
	public SubmitAuthenticationException(AuthenticationException cause) {
		super(cause.getMessage());
		initCause(cause);
	}

	/** Answers the request as the refused authentication does. */
	public void bail(Context context) {
		((AuthenticationException) getCause()).bail(context);
	}
}
