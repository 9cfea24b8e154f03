package com.bralatix.sdk.http;

import com.bralatix.sdk.Context;

import java.io.IOException;

/** Answers the REST requests whose path names it. */
public interface RequestHandler {
	/** Writes the response of the request. */
	void handle(Context context) throws IOException;
}
