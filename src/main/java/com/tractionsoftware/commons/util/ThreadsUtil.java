package com.tractionsoftware.commons.util;

/** Thread helpers. */
public final class ThreadsUtil {
	private ThreadsUtil() {
	}

	/** Renames the current thread, unless the security manager forbids it. */
	public static void tryToSetCurrentThreadName(String name) {
		try {
			Thread.currentThread().setName(name);
		} catch (SecurityException e) {
			// the name stays
		}
	}

	public static void runInSeparateThread(Runnable task) {
		new Thread(task).start();
	}
}
