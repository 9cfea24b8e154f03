/*
 * Subclasses only transform a string. This base class decides where the string comes from and
 * renders the body into a buffer when input= is absent.
 */
package com.bralatix.sdk.sdl.tag.lang;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/** Writes a transformation of its input: the input= attribute, else the output of its body. */
public abstract class TransformingTag extends Tag {
	public TransformingTag(Configuration config) {
		super(config);
	}

	protected abstract void applyTransformation(Scope scope, PrintWriter out, String input);

	@Override
	public void eval(Scope scope, PrintWriter out) throws IOException {
		String input = getAttributeValue("input", scope);
		// Only a missing attribute falls back to the body; input="" is transformed as an empty
		// string.
		if (input == null) {
			StringWriter body = new StringWriter();
			PrintWriter pw = new PrintWriter(body);
			// The body runs in the caller's scope and goes to the buffer, not to out. The flush
			// makes the buffer complete before it is read.
			evalBody(scope, pw);
			pw.flush();
			input = body.toString();
		}
		applyTransformation(scope, out, input);
	}
}
