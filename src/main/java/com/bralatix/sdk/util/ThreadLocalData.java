package com.bralatix.sdk.util;

import com.bralatix.sdk.Resource;

/** State of the current thread. */
public final class ThreadLocalData {
	private static final ThreadLocal<Boolean> FAST_MODE = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private ThreadLocalData() {
	}

	/** Puts the thread in fast mode (rough answers will do) until the resource is closed. */
	public static Resource startFastMode() {
		Boolean before = FAST_MODE.get();
		FAST_MODE.set(Boolean.TRUE);
		return () -> FAST_MODE.set(before);
	}
}
