/*
 * Subclasses supply the values and fill each iteration's scope. Every iteration scope is created
 * from one shared local scope, so whatever getValues puts into that scope is visible to every
 * pass.
 */
package com.bralatix.sdk.sdl.tag.lang;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import java.io.IOException;
import java.io.PrintWriter;

/** A loop: the body runs once per value, each time in a new scope that modifyScope fills. */
public abstract class SimpleIteratorLoopTag<T> extends Tag {
	public SimpleIteratorLoopTag(Configuration config) {
		super(config);
	}

	protected abstract Iterable<? extends T> getValues(Scope scope, Scope localScope);

	protected abstract void modifyScope(Scope s, Iterable<? extends T> iterable, T currentValue, int offset);

	@Override
	public void eval(Scope scope, PrintWriter out) throws IOException {
		Scope local = scope.create(this);
		Iterable<? extends T> values = getValues(scope, local);
		// With no values, the body never runs and nothing is written.
		if (values == null) {
			return;
		}
		// The offset is zero-based: the third value is passed 2.
		int offset = 0;
		for (T value : values) {
			Scope s = local.create(this);
			modifyScope(s, values, value, offset++);
			evalBody(s, out);
		}
	}
}
