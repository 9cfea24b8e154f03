package com.bralatix.sdk.http;

import java.util.List;

/**
 * An HTTP request as the SDK sees it.
 */
public interface TractionRequest {
	String getParameter(String name);

	RequestData getRequestData();

	/** The parts of the path after the handler's own path. */
	List<String> getPathInfoParts();

	/** Keeps a value on the request for the code that serves it later. */
	void setAttribute(String name, Object value);

	Object getAttribute(String name);

	/** The values that the request submits. */
	interface RequestData {
		String getValue(String name);
	}
}
