package com.bralatix.sdk.token;

import java.io.IOException;

/** Writes a token in the output format of its context. */
public interface TokenRenderer {
	void render(Token token, TokenContext context, Appendable out) throws IOException;
}
