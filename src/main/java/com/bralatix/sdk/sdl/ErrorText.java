package com.bralatix.sdk.sdl;

import java.io.PrintWriter;

/** What the compiler puts where a template has an error: it prints the error and makes the template invalid. */
public final class ErrorText extends Tag {
	private final String message;

	public ErrorText(String message) {
		super(null);
		this.message = message;
	}

	@Override
	public void eval(Scope scope, PrintWriter out) {
		out.print("[SDL error: " + this.message + "]");
	}
}
