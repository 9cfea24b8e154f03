package com.bralatix.sdk.token;

/** Where tokens are rendered: it knows the output text format. */
public interface TokenContext {
	/** An Appendable that writes plain text to out in the output format. */
	Appendable applyOutputTextFormat(Appendable out);
}
