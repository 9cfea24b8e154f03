package tsi.view;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request URL: its path and its query parameters (the first value of each).
 */
public final class URLspec {
	private final String path;
	private final Map<String, String> params = new LinkedHashMap<>();

	public URLspec(String url) {
		int hash = url.indexOf('#');
		String rest = hash < 0 ? url : url.substring(0, hash);
		int q = rest.indexOf('?');
		this.path = q < 0 ? rest : rest.substring(0, q);
		if (q >= 0) {
			for (String pair : rest.substring(q + 1).split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					this.params.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)),
							eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public String getPath() {
		return this.path;
	}

	/** The parameter's value, or null if the URL doesn't have it. */
	public String getParam(String name) {
		return this.params.get(name);
	}
}
