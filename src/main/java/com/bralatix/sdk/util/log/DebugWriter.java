package com.bralatix.sdk.util.log;

/** A debug channel that writes a line made of parts. */
public interface DebugWriter {
	void println(Object... parts);
}
