package com.bralatix.sdk.sdl;

import java.io.IOException;
import java.io.UncheckedIOException;

/** A tag attribute: a name and a value compiled as template text, evaluated in the scope of each use. */
public final class Attribute {
	private final String name;
	final Tag value;

	public Attribute(String name, Tag value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String eval(Scope scope) {
		try {
			return this.value.getEvalResult(scope);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
