package com.bralatix.sdk.util;

import java.io.PrintWriter;
import java.io.Writer;

/** A PrintWriter for use by one thread at a time. */
public final class SingleThreadPrintWriter extends PrintWriter {
	public static SingleThreadPrintWriter createInstance(Writer out) {
		return new SingleThreadPrintWriter(out);
	}

	private SingleThreadPrintWriter(Writer out) {
		super(out, false);
	}
}
