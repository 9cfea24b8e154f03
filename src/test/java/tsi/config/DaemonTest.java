/*
 * Tests the daemon factory built from a temporary copy of conf/ that adds three daemon files: the
 * users each daemon runs as, starting and stopping daemons from server settings, a run blocked on
 * a held run lock, and requests made on a daemon's behalf. Each test first calls load(), which
 * resets the engine and returns a factory whose daemons are shut down. startUpdateAndShutdown
 * registers this instance on Engine.events, so record() collects the classes of the events posted.
 * A daemon counts as running while a live thread is named "daemon-" followed by the daemon's name.
 */
package tsi.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.TractionUrlGenerator;
import com.google.common.eventbus.Subscribe;

import core.traction.Engine;
import core.traction.event.DaemonsStartedEvent;
import core.traction.event.DaemonsStoppedEvent;
import core.traction.event.DaemonsUpdatedEvent;
import core.traction.journal.admin.event.PropertyChangeEvent;
import core.traction.journal.atom.User_;
import core.traction.server.RequestDispatcher;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsi.admin.ServerAdmin;
import tsi.tsiDb;
import tsi.atom.TsiDbAtoms;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Server_;

/** Daemons, their users, timers, locks, switches and requests. */
class DaemonTest extends ConfigTestSupport {
	/**
	 * JUnit gives each test a new, empty directory, and conf() copies conf/ into it before the
	 * daemon files are written.
	 */
	@TempDir
	Path dir;

	/**
	 * Holds the classes of the events posted while this instance is registered, in the order they
	 * were posted.
	 */
	private final List<Object> events = new ArrayList<>();

	/**
	 * Because the parameter type is Object, the Guava event bus delivers every posted event here.
	 */
	@Subscribe
	public void record(Object event) {
		this.events.add(event.getClass());
	}

	private DaemonFactory_ load() throws Exception {
		// Shared start of every daemon file; each file adds its own user value after "user=", and
		// tick also names the sdl template tick.
		String daemon = "require_journal=false\nperiod=1h\nuser=";
		// The user list of some mixes names, the id 2 and the name nobody; usersByStarIdAndName
		// expects admin, alice and guest for it, so nobody is left out.
		return ConfigTestSupport.load(ConfigTestSupport.conf(this.dir,
				"daemons/all.properties", daemon + "*\n",
				"daemons/some.properties", daemon + "alice,2,nobody,admin\n",
				"daemons/tick.properties", daemon + "alice\nsdl=tick\n",
				"sdl/templates/tick.sdl", "tick <t:html.encode>&</t:html.encode>")).daemonFactory;
	}

	/**
	 * Sorted, so the comparison does not depend on the order getUsers returns.
	 */
	private static List<String> names(DaemonConfig daemon) {
		return daemon.getUsers().stream().map(User_::getName).sorted().toList();
	}

	private static boolean running(String daemon) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().equals("daemon-" + daemon));
	}

	/** Whether a timer thread of the daemon waits (for the run lock: a scheduled timer waits timed). */
	private static boolean waiting(String daemon) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("daemon-" + daemon) && t.getState() == Thread.State.WAITING);
	}

	/** Whether the daemon's timer thread ends within a second (cancelled timers end when they wake). */
	private static boolean stopped(String daemon) throws InterruptedException {
		// 50 polls of 20 ms make up the second; the loop ends early once no thread has the name.
		for (int i = 0; i < 50 && running(daemon); i++) {
			Thread.sleep(20);
		}
		return !running(daemon);
	}

	@Test
	void usersByStarIdAndName() throws Exception {
		DaemonFactory_ daemons = load();
		// With user=* the daemon all gets every user of the shipped data.
		assertEquals(List.of("admin", "alice", "guest"), names(daemons.getDaemonConfig("all")));
		assertEquals(List.of("admin", "alice", "guest"), names(daemons.getDaemonConfig("some")));
		// A new data/ folder in the temp dir keeps admin, marks alice inactive and leaves guest
		// out. The daemon configs loaded earlier then answer only admin, so their users are
		// resolved against whatever Engine.atoms holds when they are asked.
		Path users = Files.createDirectories(this.dir.resolve("data/users"));
		Files.writeString(users.resolve("admin.properties"), "id=1\n");
		Files.writeString(users.resolve("alice.properties"), "id=3\nactive=false\n");
		Engine.atoms = TsiDbAtoms.load(this.dir.resolve("data"));
		assertEquals(List.of("admin"), names(daemons.getDaemonConfig("all")));
		assertEquals(List.of("admin"), names(daemons.getDaemonConfig("some")));
		// No daemon file is named nothing.
		assertNull(daemons.getDaemon("nothing"));
	}

	@Test
	void startUpdateAndShutdown() throws Exception {
		DaemonFactory_ daemons = load();
		Properties settings = ServerAdmin.getServerSettings();
		// Sets up the journal and the server event managers that change() notifies.
		ServerAdmin.setCurrentJournal(null);
		ServerAdmin.createEventManagers();
		Engine.journal = tsiDb.load(Path.of("data"), Engine.atoms);
		Engine.events.register(this);
		try {
			// With enabledaemons=false, startIfEnabled starts nothing and posts no event.
			settings.setProperty("enabledaemons", "false");
			daemons.startIfEnabled();
			assertTrue(!running("tick") && this.events.isEmpty());
			settings.setProperty("enabledaemons", "true");
			// daemon_all_enabled=false holds back only the daemon all; tick starts.
			settings.setProperty("daemon_all_enabled", "false");
			daemons.startIfEnabled();
			assertTrue(running("tick") && !running("all") && !running("heartbeat"));
			settings.setProperty("daemon_all_enabled", "true");
			// A plain setProperty does not restart anything. Only change(), which goes through the
			// event manager, makes the factory act on both pending settings at once: tick stops,
			// all starts, and a single DaemonsUpdatedEvent is posted.
			change("daemon_tick_enabled", "false");
			assertTrue(running("all") && stopped("tick") && !running("heartbeat"));
			// Switching daemons off through the event manager stops every running daemon and posts
			// DaemonsStoppedEvent.
			change("enabledaemons", "false");
			assertTrue(stopped("all") && stopped("some"));
			assertEquals(List.of(DaemonsStartedEvent.class, DaemonsUpdatedEvent.class, DaemonsStoppedEvent.class), this.events);
		} finally {
			Engine.events.unregister(this);
			// Runs in finally, so later tests see neither a registered listener nor running
			// daemons.
			daemons.shutdown();
		}
	}

	/** Changes a server setting as the server setup does, telling the server event manager. */
	private static void change(String name, String value) {
		ServerAdmin.getServerSettings().setProperty(name, value);
		ServerAdmin.getServerEventManager().notifyPropertyChange(new Server_(), new PropertyChangeEvent<>(name));
	}

	@Test
	void fixedDelayRunWaitsForItsLock() throws Exception {
		DaemonFactory_ daemons = load();
		DaemonConfig tick = daemons.getDaemonConfig("tick");
		// The runner is built directly on the config of tick, outside the factory.
		DaemonRunner runner = new DaemonRunner(tick);
		// The test thread takes the run lock first, so the timer thread blocks on it when it tries
		// to run.
		tick.getRunLock().lock();
		try {
			runner.start();
			assertTrue(running("tick"));
			for (int i = 0; i < 50 && !waiting("tick"); i++) {
				Thread.sleep(20);
			}
			assertTrue(waiting("tick"));
		} finally {
			// Shutdown comes before unlock; unlocking first would let the waiting run go ahead.
			runner.shutdown();
			tick.getRunLock().unlock();
		}
	}

	@Test
	void daemonRequestRunsAsEachUser() throws Exception {
		DaemonFactory_ factory = load();
		// With no sdl setting, the daemon some answers with its own name and with the user the
		// request runs as.
		for (User_ user : factory.getDaemonConfig("some").getUsers()) {
			assertEquals("daemon=some\nuser=" + user.getName() + "\n", request("some", user));
		}
		// The tick template runs, and html.encode turns "&" into "&amp;".
		assertEquals("tick &amp;", request("tick", factory.getDaemonConfig("tick").getUsers().iterator().next()));
	}

	private static String request(String daemon, User_ user) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The request is named after the daemon and the user, as in "some-alice", and its URL is
		// the read-only form action with daemon=<name>.
		RequestDispatcher.dispatch(new TsiServletRequest(daemon + "-" + user.getName(),
				TractionUrlGenerator.getReadOnlyFormAction() + "?daemon=" + daemon, user, null), new TsiServletResponse(out));
		// Carriage returns are removed, so the expected strings can use "\n" alone.
		return out.toString(StandardCharsets.UTF_8).replace("\r", "");
	}
}
