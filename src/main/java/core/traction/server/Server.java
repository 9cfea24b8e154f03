package core.traction.server;

import com.bralatix.sdk.util.log.Debug;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tractionsoftware.http.client.wrappers.HttpHeaderCollection;

import core.traction.Engine;
import core.traction.Traction;
import core.traction.event.FailedAuthenticationAttemptEvent;
import core.traction.event.UserActivityEvent;
import core.traction.journal.atom.User_;
import core.traction.sdk.util.PasswordUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import tsi.admin.JournalInfo;
import tsi.admin.ServerAdmin;
import tsi.atom.TsiDbAtoms;
import tsi.config.ConfigurationManager;
import tsi.file.TsiDbFiles;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.journal.TsiDbMeta;
import tsi.tsiDb;

/**
 * The start: boots the engine from a configuration folder and a data folder, and serves HTTP
 * requests on this machine through the one request path, as the user each request signs in as.
 */
public final class Server {
	private final Map<Integer, Integer> failures = new ConcurrentHashMap<>();
	private final AtomicLong requests = new AtomicLong();
	private HttpServer http;

	/** Arguments: the configuration folder (conf) and the data folder (data). */
	public static void main(String[] args) throws IOException {
		Server server = new Server();
		server.boot(args.length > 0 ? args[0] : "conf", Path.of(args.length > 1 ? args[1] : "data"));
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "shutdown"));
		server.listen();
	}

	/** Creates the engine's parts and the server's settings and journal, then starts the daemons. */
	public void boot(String confDir, Path dataDir) throws IOException {
		Engine.traction = new Traction(Traction.Type.NORMAL);
		ConfigurationManager.createInstance(confDir);
		Engine.atoms = TsiDbAtoms.load(dataDir);
		Engine.journal = tsiDb.load(dataDir, Engine.atoms);
		Engine.meta = new TsiDbMeta();
		Engine.files = new TsiDbFiles(dataDir);
		ServerAdmin.createEventManagers();
		ServerAdmin.setCurrentJournal(JournalInfo.load(dataDir));
		ConfigurationManager.getDaemonFactory().startIfEnabled();
	}

	/**
	 * Listens on the port of setting "port" (8080 unless set; 0 for any free one), on the loopback
	 * address unless setting "bind" is "any".
	 */
	public void listen() throws IOException {
		int port = Integer.parseInt(ServerAdmin.getServerSettings().getProperty("port", "8080").trim());
		boolean any = "any".equals(ServerAdmin.getServerSettings().getProperty("bind", "loopback").trim());
		this.http = HttpServer.create(any ? new InetSocketAddress(port)
				: new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.http.createContext("/", this::handle);
		this.http.start();
		Debug.logInfo("Serving on " + this.http.getAddress() + ".");
	}

	public int getPort() {
		return this.http.getAddress().getPort();
	}

	/** Stops listening and shuts the daemons down. */
	public void stop() {
		if (this.http != null) {
			this.http.stop(0);
		}
		ConfigurationManager.getDaemonFactory().shutdown();
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			User_ user = signIn(ex.getRequestHeaders().getFirst("Authorization"));
			if (user == null) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"server\", charset=\"UTF-8\"");
				ex.sendResponseHeaders(401, -1);
				return;
			}
			// A form-encoded body's fields join the query string's parameters.
			String uri = ex.getRequestURI().toString();
			if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
				uri += (uri.contains("?") ? "&" : "?") + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			TsiServletResponse res = new TsiServletResponse(body);
			try {
				RequestDispatcher.dispatch(new TsiServletRequest("http-" + this.requests.incrementAndGet(),
						uri, user, HttpHeaderCollection.createInstance(ex.getRequestHeaders())), res);
			} catch (RuntimeException e) {
				Debug.logError(e, "Request " + ex.getRequestURI() + " as " + user + " failed");
				body.reset();
				res.setStatus(500);
				res.setContentType("text/plain; charset=UTF-8");
				body.write(("Server error: " + e).getBytes(StandardCharsets.UTF_8));
			}
			res.getHeaders().forEach(ex.getResponseHeaders()::set);
			ex.getResponseHeaders().set("Content-Type", res.getContentType());
			ex.sendResponseHeaders(res.getStatus(), body.size() == 0 ? -1 : body.size());
			body.writeTo(ex.getResponseBody());
		}
	}

	/**
	 * The user that HTTP Basic credentials sign in as, checked against the stored password hash;
	 * without credentials, the guest user. Null when the sign-in fails (posting the failure, with
	 * the user's count of consecutive failures) or there is no guest.
	 */
	private User_ signIn(String authorization) {
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			return Engine.atoms.getGuestUser();
		}
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = credentials.indexOf(':');
		User_ user = Engine.atoms.getUser(colon < 0 ? credentials : credentials.substring(0, colon));
		if (!user.isValid()) {
			return null;
		}
		if (colon >= 0 && user.isActive() && user.getUserDataInterpreter().isAuthenticationEnabled() && user.getPassword() != null
				&& PasswordUtil.testPassword(user.getPassword(), user.getPasswordVersion(), credentials.substring(colon + 1))) {
			this.failures.remove(user.getId());
			Engine.events.post(new UserActivityEvent(user, new Date()));
			return user;
		}
		Engine.events.post(new FailedAuthenticationAttemptEvent(user, this.failures.merge(user.getId(), 1, Integer::sum)));
		return null;
	}
}
