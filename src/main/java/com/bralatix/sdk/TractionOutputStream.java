package com.bralatix.sdk;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * The byte output that a template writes a response to.
 */
public class TractionOutputStream extends FilterOutputStream {
	public TractionOutputStream(OutputStream out) {
		super(out);
	}
}
