package com.bralatix.sdk;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * The character output that a template writes a response to.
 */
public class TractionWriter extends PrintWriter {
	public TractionWriter(Writer out) {
		super(out);
	}
}
