package tsi.view;

import com.bralatix.sdk.TractionUrlGenerator;

import core.traction.sdk.UserContext;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import tsi.sdk.TractionUrl_;

/**
 * A request URL: its path and its query parameters (the first value of each).
 */
public final class URLspec {
	private final String path;
	private final Map<String, String> params = new LinkedHashMap<>();
	private UserContext userContext;

	/** An empty URL, for lookups that name no request. */
	public URLspec() {
		this("");
	}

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

	public java.util.Set<String> getParamNames() {
		return java.util.Collections.unmodifiableSet(this.params.keySet());
	}

	/** The URLs of the pages reached from this one. */
	public TractionUrlGenerator getUrlgen() {
		return new TractionUrlGenerator(new TractionUrl_(null, this));
	}

	public URLspec copy() {
		URLspec ret = new URLspec(this.path);
		ret.params.putAll(this.params);
		ret.userContext = this.userContext;
		return ret;
	}

	/** Sets a parameter; null removes it. */
	public void setParam(String name, String value) {
		if (value == null) {
			this.params.remove(name);
		} else {
			this.params.put(name, value);
		}
	}

	/** The current project's name ("*" for all), the parameter "proj". */
	public String getProj() {
		return getParam("proj");
	}

	public void setProj(String proj) {
		setParam("proj", proj);
	}

	/** The user that lookups on this URL run for. */
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	/** The URL: path, then the parameters, encoded. */
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder(this.path);
		char sep = '?';
		for (Map.Entry<String, String> e : this.params.entrySet()) {
			ret.append(sep).append(java.net.URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(java.net.URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
			sep = '&';
		}
		return ret.toString();
	}
}
