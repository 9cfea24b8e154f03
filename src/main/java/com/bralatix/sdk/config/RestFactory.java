package com.bralatix.sdk.config;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.http.RequestHandler;

/** The REST handler for a request. */
public interface RestFactory {
	RequestHandler getHandler(Context context);
}
