/*
 * Checks how the admin event managers route property events and user events to listeners. Name
 * matching covers exact names, prefix patterns such as mail*, the * wildcard, and null event
 * names. Other tests cover listener registration racing with notification and events dropped
 * during a principal migration. The last test drives failed sign-ins over HTTP until the account
 * is deactivated. Listeners append strings to got, so each assertion compares the exact sequence
 * of calls; setUp resets Engine.journal before every test.
 */
package core.traction.journal.admin.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.traction.Engine;
import core.traction.journal.atom.User_;
import core.traction.sdk.util.PasswordUtil;
import core.traction.server.Http;
import core.traction.server.Server;


import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsi.admin.JournalInfo;
import tsi.admin.ServerAdmin;
import tsi.sdk.admin.AdminRecord_;

class AdminEventManagersTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time.
	 */
	private final List<String> got = new ArrayList<>();

	@BeforeEach
	void setUp() {
		// A fresh journal keeps the overriding journal of the migration test from leaking into
		// later tests.
		Engine.journal = new tsi.tsiDb();
	}

	/**
	 * Each call builds a new listener that records "tag:eventName", for example "prefix:mailhost".
	 */
	private PropertyChangeListener<AdminRecord_, JournalInfo> named(String tag) {
		return (source, e) -> this.got.add(tag + ":" + e.getName());
	}

	@Test
	void listenersMatchByNameWildcardAndPrefixOnceEach() {
		AbstractJournalEventManager<AdminRecord_, JournalInfo> m = new AbstractJournalEventManager<>();
		assertFalse(m.hasPropertyChangeListener(null));
		PropertyChangeListener<AdminRecord_, JournalInfo> both = named("both");
		m.addPropertyChangeListener("skin", named("exact"));
		m.addPropertyChangeListener("mail*", named("prefix"));
		m.addPropertyChangeListener("*", both);
		// The same listener is registered under both * and mail*, yet mailhost reaches it only
		// once.
		m.addPropertyChangeListener("mail*", both);
		// This journal listener is registered under a null name, and the assertions show it fires
		// only for the null-named event.
		m.addJournalChangeListener(null, (JournalChangeListener<AdminRecord_, JournalInfo>) (s, e) -> this.got.add("none"));
		assertTrue(m.hasPropertyChangeListener("mailhost"));
		m.notifyPropertyChange(null, new PropertyChangeEvent<>("mailhost"));
		m.notifyPropertyChange(null, new PropertyChangeEvent<>("skin"));
		m.notifyPropertyChange(null, new PropertyChangeEvent<>(null));
		// Trace: mailhost reaches both and prefix; skin reaches both and exact; the null event
		// first reaches the journal listener, giving none.
		assertEquals(List.of("both:mailhost", "prefix:mailhost", "both:skin", "exact:skin", "none"),
				this.got.subList(0, 5));
		// The null-named event then reaches each of the three property listeners once, in no fixed
		// order, so the three are compared as a set.
		assertEquals(Set.of("exact:null", "both:null", "prefix:null"), Set.copyOf(this.got.subList(5, 8)));
		assertEquals(8, this.got.size());
		AbstractServerEventManager<AdminRecord_> server = new AbstractServerEventManager<>();
		// The server manager takes a set of patterns; a* matches ab and does not match b.
		server.addServerChangeListener(Set.of("a*"), (s, e) -> this.got.add("server"));
		assertTrue(server.hasPropertyChangeListener("ab"));
		assertFalse(server.hasPropertyChangeListener("b"));
	}

	@Test
	void listenersRegisterWhileAnotherThreadNotifies() throws Exception {
		AbstractJournalEventManager<AdminRecord_, JournalInfo> m = new AbstractJournalEventManager<>();
		Thread adder = new Thread(() -> {
			for (int i = 0; i < 20000; i++) {
				Object key = new Object();
				// Capturing key makes each lambda a distinct object, so each call registers a new
				// listener.
				m.addPropertyChangeListener("skin", (s, e) -> key.hashCode());
			}
		});
		adder.start();
		// Notifications keep running until the adder ends, so they overlap the registrations.
		while (adder.isAlive()) {
			m.notifyPropertyChange(null, new PropertyChangeEvent<>("skin"));
			m.notifyPropertyChange(null, new PropertyChangeEvent<>(null));
		}
		adder.join();
	}

	@Test
	void principalMigrationDropsGroupsDataOfJournalOnly() {
		// This journal reports that a principal migration is under way, which is the state the
		// test needs.
		Engine.journal = new tsi.tsiDb() {
			@Override
			public boolean isInPrincipalMigration() {
				return true;
			}
		};
		AbstractJournalEventManager<AdminRecord_, JournalInfo> m = new AbstractJournalEventManager<>();
		m.addPropertyChangeListener("*", named("j"));
		m.notifyPropertyChange(null, new PropertyChangeEvent<>("groups_data"));
		m.notifyPropertyChange(null, new PropertyChangeEvent<>("skin"));
		AbstractUserEventManager<AdminRecord_, User_> u = new AbstractUserEventManager<>();
		u.addUserChangeListener(Set.of("groups_data"), new Recorder());
		u.notifyPropertyChange(null, new PropertyChangeEvent<>("groups_data"));
		u.notifyUserPrincipalChange(null, new UserPrincipalChangeEvent<>());
		u.notifyUserCreate(null, new UserCreateEvent<>());
		// groups_data is dropped for the journal manager but still reaches the user manager, and
		// the principal change is not delivered, so "principal" never appears.
		assertEquals(List.of("j:skin", "prop:groups_data", "created"), this.got);
		// Removes the user manager from the shared Engine.events bus so it receives nothing in
		// later tests.
		Engine.events.unregister(u);
	}

	@Test
	void failedSignInsOverHttpPastTheTriggerDeactivateTheAccount(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("users"));
		// Account bob gets id 7 and a password field made by PasswordUtil from bob-pass.
		Files.writeString(dir.resolve("users/bob.properties"), "id=7\npassword=" + PasswordUtil.getPasswordField("bob-pass").getPassword() + "\n");
		Server server = new Server();
		server.boot("conf", dir);
		ServerAdmin.getServerSettings().setProperty("port", "0");
		ServerAdmin.getServerSettings().setProperty("failed_authentication_enabled", "true");
		// The action is taken at the third failure.
		ServerAdmin.getServerSettings().setProperty("failed_authentication_trigger", "3");
		ServerAdmin.getServerSettings().setProperty("failed_authentication_action", "DEACTIVATE_ACCOUNT");
		server.listen();
		// The Recorder is registered for changes of active only.
		ServerAdmin.getUserEventManager().addUserChangeListener(Set.of("active"), new Recorder());
		try {
			assertEquals(401, signIn(server, "bob:wrong"));
			assertEquals(401, signIn(server, "bob:wrong"));
			// Two failures stay below the trigger, so no event has fired yet.
			assertEquals(List.of(), this.got);
			assertEquals(401, signIn(server, "bob:wrong"));
			assertFalse(Engine.atoms.getUser(7).isActive());
			// The third failure reaches the trigger: activeChanged fires first, then
			// propertyChanged for active.
			assertEquals(List.of("active", "prop:active"), this.got);
			// Once the account is inactive, even the right password is refused.
			assertEquals(401, signIn(server, "bob:bob-pass"));
		} finally {
			server.stop();
			// Removes the failed_authentication settings from the shared server settings so later
			// boots don't deactivate accounts.
			ServerAdmin.getServerSettings().keySet().removeIf(k -> k.toString().startsWith("failed_authentication"));
		}
	}

	/**
	 * A heartbeat daemon request serves as the authenticated call; only its status code is
	 * returned.
	 */
	private static int signIn(Server server, String credentials) throws Exception {
		return Http.get(server, "daemon=heartbeat", credentials).statusCode();
	}

	/**
	 * Appends a tag to got for property, create, active and principal callbacks; name and password
	 * changes record nothing.
	 */
	private class Recorder implements UserChangeListener<AdminRecord_, User_> {
		@Override
		public void propertyChanged(User_ s, PropertyChangeEvent<AdminRecord_> e) {
			got.add("prop:" + e.getName());
		}

		@Override
		public void created(User_ s, UserCreateEvent<AdminRecord_> e) {
			got.add("created");
		}

		@Override
		public void nameChanged(User_ s, UserRenameEvent<AdminRecord_> e) {
		}

		@Override
		public void activeChanged(User_ s, UserActiveChangeEvent<AdminRecord_> e) {
			got.add("active");
		}

		@Override
		public void passwordChanged(User_ s, UserPasswordChangeEvent<AdminRecord_> e) {
		}

		@Override
		public void principalChanged(User_ s, UserPrincipalChangeEvent<AdminRecord_> e) {
			got.add("principal");
		}
	}
}
