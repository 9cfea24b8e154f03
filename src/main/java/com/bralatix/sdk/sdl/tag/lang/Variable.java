package com.bralatix.sdk.sdl.tag.lang;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import java.io.PrintWriter;

/** Prints the variable that its name= attribute names, as it is (nothing, with a warning, when it is not set). */
public final class Variable extends Tag {
	public Variable(Configuration config) {
		super(config);
	}

	@Override
	public void eval(Scope scope, PrintWriter out) {
		Object value = VariableTag.getVariableValue(this, scope, Object.class);
		if (value != null) {
			out.print(value);
		}
	}
}
