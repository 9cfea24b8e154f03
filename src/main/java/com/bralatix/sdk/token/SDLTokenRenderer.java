package com.bralatix.sdk.token;

import com.bralatix.sdk.sdl.Scope;

/** Renders tokens through templates; the token being rendered is the scope's current Token. */
public final class SDLTokenRenderer {
	private SDLTokenRenderer() {
	}

	public static Token getCurrentToken(Scope scope) {
		return scope.getCurrent(Token.class);
	}
}
