/*
 * Tests a Server booted once on the shipped conf and data and listening on a free port for the
 * whole class. It checks serving a view over HTTP as the signed-in user, running the heartbeat
 * daemon's request as its configured user, answering failed sign-ins with 401 and
 * FailedAuthenticationAttemptEvent, and the policy that stops sign-ins after failures. All tests
 * share the server and its users' state, so a test that changes a user puts it back before it
 * ends.
 */
package core.traction.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.TractionUrlGenerator;
import com.google.common.eventbus.Subscribe;

import core.traction.Engine;
import core.traction.event.FailedAuthenticationAttemptEvent;
import core.traction.journal.atom.User_;
import core.traction.sdk.OtherUserContext;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.admin.ServerAdmin;
import tsi.config.ConfigurationManager;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.admin.AdminRecord_;
import tsi.sdk.props.UserPropChanges;

class ServerTest {
	private static final Server server = new Server();

	@BeforeAll
	static void start() throws Exception {
		server.boot("conf", Path.of("data"));
		// Port 0 lets listen take any free port, and Http reads the real one from the server.
		ServerAdmin.getServerSettings().setProperty("port", "0");
		server.listen();
	}

	@AfterAll
	static void stop() throws Exception {
		// The thread is found before stopping because the lookup throws once no thread has that
		// name.
		Thread daemon = daemonThread();
		server.stop();
		daemon.join(5000);
		assertFalse(daemon.isAlive(), "the daemon's timer ends with the server");
	}

	private static Thread daemonThread() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("daemon-heartbeat")).findFirst()
				.orElseThrow();
	}

	private static HttpResponse<String> get(String query, String credentials) throws Exception {
		return Http.get(server, query, credentials);
	}

	@Test
	void servesTheTestViewOverHttpAsTheSignedInUser() throws Exception {
		HttpResponse<String> res = get("type=test", "admin:admin-pass");
		assertEquals(200, res.statusCode(), res.body());
		assertTrue(res.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
		List<String> lines = res.body().lines().toList();
		assertEquals("-- [ProjectSetTest] ------------------------------", lines.get(0));
		assertEquals(List.of("All", "Active", "Inactive", "CanAdminister", "CanRead", "CanPost", "CanReclassify"),
				lines.subList(1, 8).stream().map(l -> l.substring(0, l.indexOf(':'))).toList());
		assertTrue(lines.get(4).length() > "CanAdminister:".length(), "the server admin administers projects");
		assertEquals("CanAdminister:", get("type=test", "alice:alice-pass").body().lines().toList().get(4));
		assertEquals(404, get("type=nosuchview", "admin:admin-pass").statusCode());
	}

	@Test
	void daemonRequestRunsAsItsConfiguredUserThroughTheRequestPath() {
		assertTrue(daemonThread().isAlive(), "the daemons started with the server");
		User_ user = ConfigurationManager.getDaemonFactory().getDaemonConfig("heartbeat").getUsers().iterator().next();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		TsiServletResponse res = new TsiServletResponse(body);
		RequestDispatcher.dispatch(new TsiServletRequest("heartbeat-admin",
				TractionUrlGenerator.getReadOnlyFormAction() + "?daemon=heartbeat", user, null), res);
		// Carriage returns are removed so the check holds for either line ending.
		assertEquals("daemon=heartbeat\nuser=admin\n", body.toString(StandardCharsets.UTF_8).replace("\r", ""));
	}

	@Test
	void failedSignInPostsTheEventAndAnswers401WhileNoCredentialsRunAsGuest() throws Exception {
		List<FailedAuthenticationAttemptEvent> failed = new ArrayList<>();
		Object listener = new Object() {
			@Subscribe
			public void on(FailedAuthenticationAttemptEvent e) {
				failed.add(e);
			}
		};
		Engine.events.register(listener);
		try {
			HttpResponse<String> res = get("daemon=heartbeat", "alice:wrong");
			assertEquals(401, res.statusCode());
			assertTrue(res.headers().firstValue("WWW-Authenticate").orElse("").startsWith("Basic"));
			// An empty password also counts as a failed attempt, so the count reaches 2.
			assertEquals(401, get("daemon=heartbeat", "alice:").statusCode());
			assertEquals(List.of("alice:1", "alice:2"), failed.stream().map(e -> e.getUser().getName() + ":" + e.getAttemptCount()).toList());
			assertEquals(200, get("daemon=heartbeat", "alice:alice-pass").statusCode());
			get("daemon=heartbeat", "alice:wrong");
			assertEquals(1, failed.get(2).getAttemptCount(), "a sign-in resets the count");
			assertEquals(401, get("daemon=heartbeat", "nobody:x").statusCode());
		} finally {
			// Unregistering in finally keeps this listener from collecting later tests' events on
			// the shared bus.
			Engine.events.unregister(listener);
		}
		// A request with no credentials is served as the guest user rather than challenged.
		assertTrue(get("daemon=heartbeat", null).body().contains("user=guest"));
	}

	@Test
	void theFailedSignInPolicyStopsFurtherSignIns() throws Exception {
		ServerAdmin.getServerSettings().setProperty("failed_authentication_enabled", "true");
		// With a trigger of 1, a single wrong password stops alice's sign-ins, so even her correct
		// password then gets 401.
		ServerAdmin.getServerSettings().setProperty("failed_authentication_trigger", "1");
		User_ alice = Engine.atoms.getUser("alice");
		try {
			get("daemon=heartbeat", "alice:wrong");
			assertEquals(401, get("daemon=heartbeat", "alice:alice-pass").statusCode());
		} finally {
			ServerAdmin.getServerSettings().setProperty("failed_authentication_enabled", "false");
			// The cleanup turns the policy off and sets alice's authentication_enabled back to
			// true through superuser property changes, so later tests on the shared server can
			// still sign in as her.
			UserPropChanges changes = alice.getUserDataInterpreter().getUserPropChanges(OtherUserContext.forSuper());
			changes.putProperty("authentication_enabled", "true");
			changes.commitChanges(AdminRecord_.createInstance());
		}
		assertEquals(200, get("daemon=heartbeat", "alice:alice-pass").statusCode());
	}
}
