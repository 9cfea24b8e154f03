package tsi.rs;

import java.util.List;
import java.util.stream.Stream;

/** A token of an expression and what it resolved to: one meaning, or several (an ambiguity). */
public final class RsToken {
	final String text;
	final List<?> meanings;

	RsToken(String text, List<?> meanings) {
		this.text = text;
		this.meanings = meanings;
	}

	/** The meanings of an ambiguous token; none for a clear one. */
	public Stream<?> ambiguities() {
		return this.meanings.size() > 1 ? this.meanings.stream() : Stream.empty();
	}
}
