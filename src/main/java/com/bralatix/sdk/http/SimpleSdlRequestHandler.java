package com.bralatix.sdk.http;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** The default class of the handlers configured under rest/handlers. */
public class SimpleSdlRequestHandler extends ConfiguredElement implements RequestHandler {
	public SimpleSdlRequestHandler(Configuration config) {
		super(config);
	}
}
