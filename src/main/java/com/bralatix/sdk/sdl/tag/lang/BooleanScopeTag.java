package com.bralatix.sdk.sdl.tag.lang;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import java.io.IOException;
import java.io.PrintWriter;

/** A conditional tag: its body runs, in a nested scope that isTrue may fill, only when isTrue holds. */
public abstract class BooleanScopeTag extends Tag {
	public BooleanScopeTag(Configuration config) {
		super(config);
	}

	public abstract boolean isTrue(Scope scope);

	@Override
	public void eval(Scope scope, PrintWriter out) throws IOException {
		Scope s = scope.create(this);
		if (isTrue(s)) {
			evalBody(s, out);
		}
	}
}
