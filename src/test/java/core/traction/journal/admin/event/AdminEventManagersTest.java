package core.traction.journal.admin.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.traction.Engine;
import core.traction.event.FailedAuthenticationAttemptEvent;
import core.traction.journal.atom.User_;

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
import tsi.atom.TsiDbAtoms;
import tsi.sdk.admin.AdminRecord_;

class AdminEventManagersTest {
	private final List<String> got = new ArrayList<>();

	@BeforeEach
	void setUp() {
		Engine.journal = new tsi.tsiDb();
	}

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
		m.addPropertyChangeListener("mail*", both);
		m.addJournalChangeListener(null, (JournalChangeListener<AdminRecord_, JournalInfo>) (s, e) -> this.got.add("none"));
		assertTrue(m.hasPropertyChangeListener("mailhost"));
		m.notifyPropertyChange(null, new PropertyChangeEvent<>("mailhost"));
		m.notifyPropertyChange(null, new PropertyChangeEvent<>("skin"));
		m.notifyPropertyChange(null, new PropertyChangeEvent<>(null));
		assertEquals(List.of("both:mailhost", "prefix:mailhost", "both:skin", "exact:skin", "none"),
				this.got.subList(0, 5));
		assertEquals(Set.of("exact:null", "both:null", "prefix:null"), Set.copyOf(this.got.subList(5, 8)));
		assertEquals(8, this.got.size());
		AbstractServerEventManager<AdminRecord_> server = new AbstractServerEventManager<>();
		server.addServerChangeListener(Set.of("a*"), (s, e) -> this.got.add("server"));
		assertTrue(server.hasPropertyChangeListener("ab"));
		assertFalse(server.hasPropertyChangeListener("b"));
	}

	@Test
	void principalMigrationDropsGroupsDataOfJournalOnly() {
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
		assertEquals(List.of("j:skin", "prop:groups_data", "created"), this.got);
		Engine.events.unregister(u);
	}

	@Test
	void failedSignInsPastTheTriggerDeactivateTheAccount(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("users"));
		Files.writeString(dir.resolve("users/bob.properties"), "id=7\n");
		Engine.atoms = TsiDbAtoms.load(dir);
		ServerAdmin.getServerSettings().setProperty("failed_authentication_enabled", "true");
		ServerAdmin.getServerSettings().setProperty("failed_authentication_trigger", "3");
		ServerAdmin.getServerSettings().setProperty("failed_authentication_action", "DEACTIVATE_ACCOUNT");
		ServerAdmin.createEventManagers();
		ServerAdmin.getUserEventManager().addUserChangeListener(Set.of("active"), new Recorder());
		User_ bob = Engine.atoms.getUser(7);
		Engine.events.post(new FailedAuthenticationAttemptEvent(bob, 2));
		assertTrue(bob.isActive());
		Engine.events.post(new FailedAuthenticationAttemptEvent(bob, 3));
		assertFalse(bob.isActive());
		assertEquals(List.of("active", "prop:active"), this.got);
	}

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
