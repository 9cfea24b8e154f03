package com.bralatix.sdk.http;

import java.util.List;

/** The base of servlets that pass a request on to a configured request handler. */
public abstract class SimpleTractionHttpServlet {
	private static final String ATTR_TARGET_PATH_PARTS = SimpleTractionHttpServlet.class.getName() + ".targetPathParts";

	/** Keeps on the request the path parts left after the handler's name. */
	public static void setRequestHandlerTargetPathParts(TractionRequest req, List<String> parts) {
		req.setAttribute(ATTR_TARGET_PATH_PARTS, parts);
	}
}
