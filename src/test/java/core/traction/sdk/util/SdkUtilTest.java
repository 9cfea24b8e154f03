package core.traction.sdk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.Project;
import com.bralatix.sdk.admin.Permission;
import com.bralatix.sdk.admin.Permissions;
import com.bralatix.sdk.mail.AddressException;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import core.traction.Engine;
import core.traction.Traction;
import core.traction.journal.atom.User_;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import tsi.admin.JournalInfo;
import tsi.admin.ServerAdmin;
import tsi.atom.TsiDbAtoms;
import tsi.config.ConfigurationManager;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;

class SdkUtilTest {
	@RegisterExtension
	static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		Engine.traction = new Traction(Traction.Type.NORMAL);
		Files.createDirectories(this.dir.resolve("users"));
		Files.createDirectories(this.dir.resolve("projects"));
		Files.writeString(this.dir.resolve("users/ann.properties"), "id=4\nemail=ann@localhost\n");
		Files.writeString(this.dir.resolve("users/bob.properties"), "id=5\n");
		Files.writeString(this.dir.resolve("projects/Open.properties"), "id=1\n");
		Files.writeString(this.dir.resolve("projects/Shut.properties"), "id=2\nactive=false\n");
		Engine.atoms = TsiDbAtoms.load(this.dir);
		ServerAdmin.getServerSettings().clear();
		ServerAdmin.getServerSettings().setProperty("smtp_port", "" + ServerSetupTest.SMTP.getPort());
		ServerAdmin.setCurrentJournal(new JournalInfo(new Properties()));
		ServerAdmin.createEventManagers();
		ConfigurationManager.createInstance("conf");
	}

	@Test
	void superuserHasEverythingAndServerOnlyKeepsServerPermissions() {
		Permissions all = PermissionsUtil.getSuperuserPermissions();
		assertEquals(2, all.getProjects(Set.of(Permission.READ)).size());
		assertEquals(Set.of("Open"), Set.copyOf(all.getActiveProjects(Permission.READ).stream().map(Project::getName).toList()));
		assertTrue(all.isServerAdmin());
		Permissions server = PermissionsUtil.getSpecificServerPermissionsOnly(EnumSet.allOf(Permission.class));
		assertEquals(Permission.getServerPermissions(), server.getPermissions());
		assertTrue(server.hasAnyPermission(EnumSet.allOf(Permission.class)));
		assertFalse(server.hasPermission(Engine.atoms.getProjectFromIdOrName("Open"), Permission.SERVER_ADMIN));
		assertFalse(PermissionsUtil.getSpecificServerPermissionsOnly(Set.of(Permission.READ)).isServerAdmin());
	}

	@Test
	void pmGatesFollowThePluginAndTheJournalGroups() throws Exception {
		User_ ann = Engine.atoms.getUser("ann");
		assertTrue(PMUtil.featuresAllowed(ann));
		assertFalse(PMUtil.isWorklistManager(Engine.atoms.getUser("nobody")));
		Path conf = this.dir.resolve("conf");
		try (var all = Files.walk(Path.of("conf"))) {
			for (Path p : (Iterable<Path>) all::iterator) {
				if (Files.isDirectory(p)) {
					Files.createDirectories(this.dir.resolve(p.toString()));
				} else {
					Files.copy(p, this.dir.resolve(p.toString()));
				}
			}
		}
		Files.createDirectories(conf.resolve("plugins"));
		Files.writeString(conf.resolve("plugins/com.bralatix.pm.properties"), "enabled=true\n");
		ConfigurationManager.createInstance(conf.toString());
		Properties journal = new Properties();
		journal.setProperty("tasks_allowed_group", "pm");
		journal.setProperty("groups_data", "pm=carl;4,other=bob");
		ServerAdmin.setCurrentJournal(new JournalInfo(journal));
		assertTrue(PMUtil.featuresAllowed(ann));
		assertFalse(PMUtil.featuresAllowed(Engine.atoms.getUser("bob")));
		assertFalse(PMUtil.isWorklistManager(ann));
	}

	@Test
	void passwordResetMailCarriesTheStoredKey() throws Exception {
		User_ ann = Engine.atoms.getUser("ann");
		Context_ ctx = new Context_(new TsiServletRequest("t", "/traction", ann, null),
				new TsiServletResponse(new ByteArrayOutputStream()));
		PasswordResetMessage.createInstance(ctx, ann, null).send();
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("ann@localhost", got[0].getAllRecipients()[0].toString());
		assertEquals("Login Assistance", got[0].getSubject());
		String key = ann.getUserDataInterpreter().getUserPropChanges(null).getProperty("loginkey");
		assertTrue(GreenMailUtil.getBody(got[0]).contains("key=" + key), GreenMailUtil.getBody(got[0]));
		User_ bob = Engine.atoms.getUser("bob");
		assertThrows(AddressException.class, () -> PasswordResetMessage.createInstance(ctx, bob, null));
	}
}
