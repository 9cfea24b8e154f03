package tsi.util;

import com.bralatix.sdk.Resource;

import tsi.http.TsiServletRequest;

/** The request the current thread serves. */
public final class ThreadLocalData_ {
	private static final ThreadLocal<TsiServletRequest> REQUEST = new ThreadLocal<>();

	private ThreadLocalData_() {
	}

	/** The thread's request, or null (daemons, start-up). */
	public static TsiServletRequest getRequest() {
		return REQUEST.get();
	}

	/** Makes req the thread's request until the resource is closed. */
	public static Resource setRequest(TsiServletRequest req) {
		TsiServletRequest before = REQUEST.get();
		REQUEST.set(req);
		return () -> REQUEST.set(before);
	}
}
