package com.bralatix.sdk.form;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.FormParser;
import com.bralatix.sdk.http.TractionRequest;

/** The form parser used when no other is configured for a request's form. */
public class StandardFormParser implements FormParser {
	protected final Configuration config;
	protected final TractionRequest req;

	public StandardFormParser(Configuration config, TractionRequest req) {
		this.config = config;
		this.req = req;
	}
}
