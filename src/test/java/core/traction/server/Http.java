package core.traction.server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Requests to a listening test server. */
public final class Http {
	private Http() {
	}

	/** The response to /traction?query, signed in with HTTP Basic credentials "name:password", or with none for null. */
	public static HttpResponse<String> get(Server server, String query, String credentials) throws Exception {
		return send(server, query, credentials, null);
	}

	/** As get, but for a form (null for none): a POST of its form-encoded fields. */
	public static HttpResponse<String> send(Server server, String query, String credentials, String form) throws Exception {
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://localhost:" + server.getPort() + "/traction?" + query));
		if (form != null) {
			req.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
		}
		if (credentials != null) {
			req.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
	}
}
