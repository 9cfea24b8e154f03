package tsi.rs;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The tokens of a looked-up expression and, when none is ambiguous, its result. */
public final class RsResponse {
	private final List<RsToken> tokens;
	private final RsResponseEntry result;

	RsResponse(List<RsToken> tokens, RsResponseEntry result) {
		this.tokens = tokens;
		this.result = result;
	}

	/** The result, or null when a token is ambiguous. */
	public RsResponseEntry getResult() {
		return areAmbiguities() ? null : this.result;
	}

	public Stream<RsToken> tokens() {
		return this.tokens.stream();
	}

	public boolean areAmbiguities() {
		return this.tokens.stream().anyMatch(t -> t.meanings.size() > 1);
	}

	/** Adds the names of the tokens that name projects to projects; returns the other tokens. */
	public String extractProjects(Collection<String> projects) {
		this.tokens.stream().filter(t -> t.meanings.size() == 1 && t.meanings.get(0) instanceof String)
				.forEach(t -> projects.add((String) t.meanings.get(0)));
		return this.tokens.stream().filter(t -> !(t.meanings.size() == 1 && t.meanings.get(0) instanceof String))
				.map(t -> t.text).collect(Collectors.joining(" "));
	}
}
