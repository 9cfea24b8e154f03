/*
 * Holds one request's id, parsed URL, headers and the user it runs as, and answers the SDK's
 * questions about it from those. Parameters and request data both come from the URL's query
 * through the same URLspec, cookies from the Cookie header, and attributes live in a per-request
 * map that starts empty.
 */
package tsi.http;

import com.bralatix.sdk.http.TractionRequest;
import com.tractionsoftware.http.client.wrappers.HttpHeaderCollection;

import core.traction.journal.atom.User_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tsi.view.URLspec;

/**
 * A request to the server: its URL, headers and the signed-in user it runs as.
 */
public final class TsiServletRequest implements TractionRequest {
	private final String requestId;
	private final URLspec urlspec;
	private final User_ user;
	private final HttpHeaderCollection headers;
	private final Map<String, Object> attributes = new HashMap<>();
	/** The context the request runs in, once it is made. */
	public tsi.sdk.Context_ ctx;

	public TsiServletRequest(String requestId, String url, User_ user, HttpHeaderCollection headers) {
		this.requestId = requestId;
		this.urlspec = new URLspec(url);
		this.user = user;
		// A missing header collection becomes an empty one, so getHeader and getCookie can read it
		// without a null check.
		this.headers = headers != null ? headers : HttpHeaderCollection.createEmptyInstance();
	}

	public String getRequestId() {
		return this.requestId;
	}

	public URLspec getUrlspec() {
		return this.urlspec;
	}

	public User_ getUser() {
		return this.user;
	}

	public HttpHeaderCollection getHeaders() {
		return this.headers;
	}

	public String getHeader(String name) {
		return this.headers.getFirst(name);
	}

	/** The value of the named cookie, or null. */
	public String getCookie(String name) {
		String cookies = getHeader("Cookie");
		if (cookies != null) {
			// Pairs are split on ";" and trimmed, so for "a=1; sid=xyz" and name "sid" the part "
			// sid=xyz" matches and "xyz" is returned; parts with no "=" or an empty name are
			// skipped, and the first match wins.
			for (String c : cookies.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
					return c.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	@Override
	public String getParameter(String name) {
		return this.urlspec.getParam(name);
	}

	@Override
	public RequestData getRequestData() {
		// Reads through the same URLspec as getParameter, so both see the same values.
		return this.urlspec::getParam;
	}

	/** The path's parts after its first, which names the handler. */
	@Override
	public List<String> getPathInfoParts() {
		List<String> parts = new ArrayList<>();
		for (String p : this.urlspec.getPath().split("/")) {
			if (!p.isEmpty()) {
				parts.add(p);
			}
		}
		// Empty segments are dropped first, so "/journal/a/b" gives [journal, a, b] and the result
		// is the view [a, b]; an empty path gives an empty list.
		return parts.isEmpty() ? parts : parts.subList(1, parts.size());
	}

	@Override
	public void setAttribute(String name, Object value) {
		this.attributes.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return this.attributes.get(name);
	}

	@Override
	public String toString() {
		return this.requestId + " " + this.urlspec.getPath() + " as " + this.user;
	}
}
