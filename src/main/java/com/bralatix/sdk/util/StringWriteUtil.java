/*
 * Captures what a printer writes to a PrintWriter. The writer is closed, which flushes it, before
 * the buffered text is read.
 */
package com.bralatix.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Consumer;

/** Text written to a PrintWriter, as a string. */
public final class StringWriteUtil {
	private StringWriteUtil() {
	}

	public static String getPrintedString(Consumer<PrintWriter> printer) {
		StringWriter s = new StringWriter();
		try (PrintWriter out = new PrintWriter(s)) {
			printer.accept(out);
		}
		return s.toString();
	}
}
