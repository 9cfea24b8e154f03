/*
 * Tests PermissionsUtil, the password-reset flow over HTTP and the PMUtil helpers against a
 * journal written into a temporary folder. setUp runs before each test: it writes user and project
 * property files, loads atoms from them, points SMTP at the GreenMail server and loads the shipped
 * conf. Tests that need more boot a Server on the same folder, and those that need the PM plugin
 * reload configuration from a copy of conf. Engine, ServerAdmin and ConfigurationManager hold
 * static state, so setUp resets it before every test.
 */
package core.traction.sdk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.iter.EntryIterator;
import com.bralatix.sdk.props.PropStore;
import com.bralatix.sdk.admin.Permission;
import com.bralatix.sdk.admin.Permissions;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import core.traction.Engine;
import core.traction.Traction;
import core.traction.journal.admin.event.PropertyChangeEvent;
import core.traction.journal.admin.event.UserActiveChangeEvent;
import core.traction.journal.admin.event.UserChangeListener;
import core.traction.journal.admin.event.UserCreateEvent;
import core.traction.journal.admin.event.UserPasswordChangeEvent;
import core.traction.journal.admin.event.UserPrincipalChangeEvent;
import core.traction.journal.admin.event.UserRenameEvent;
import core.traction.journal.atom.User_;
import core.traction.server.Copy;
import core.traction.server.Http;
import core.traction.server.Mails;
import core.traction.server.RequestDispatcher;
import core.traction.server.Server;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import tsi.sdk.admin.AdminRecord_;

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
		// Only ann gets an email address; the reset test mails her and expects bob's request to be
		// refused.
		Files.writeString(this.dir.resolve("users/ann.properties"), "id=4\nemail=ann@localhost\n");
		Files.writeString(this.dir.resolve("users/bob.properties"), "id=5\n");
		Files.writeString(this.dir.resolve("projects/Open.properties"), "id=1\n");
		Files.writeString(this.dir.resolve("projects/Shut.properties"), "id=2\nactive=false\n");
		Engine.atoms = TsiDbAtoms.load(this.dir);
		// Server settings are static and survive earlier tests, so they are cleared and only the
		// GreenMail SMTP port is set again.
		ServerAdmin.getServerSettings().clear();
		ServerAdmin.getServerSettings().setProperty("smtp_port", "" + ServerSetupTest.SMTP.getPort());
		ServerAdmin.setCurrentJournal(new JournalInfo(new Properties()));
		ServerAdmin.createEventManagers();
		ConfigurationManager.createInstance("conf");
	}

	@Test
	void superuserHasEverythingAndServerOnlyKeepsServerPermissions() {
		Permissions all = PermissionsUtil.getSuperuserPermissions();
		// Two project files were written, so the superuser reads both, but Shut is marked inactive
		// and only Open counts as active.
		assertEquals(2, all.getProjects(Set.of(Permission.READ)).size());
		assertEquals(Set.of("Open"), Set.copyOf(all.getActiveProjects(Permission.READ).stream().map(Project::getName).toList()));
		assertTrue(all.isServerAdmin());
		// Asking for every permission keeps exactly the server-level ones. These grant nothing on
		// a project, such as SERVER_ADMIN on Open, and a set holding only READ gives no server
		// admin.
		Permissions server = PermissionsUtil.getSpecificServerPermissionsOnly(EnumSet.allOf(Permission.class));
		assertEquals(Permission.getServerPermissions(), server.getPermissions());
		assertTrue(server.hasAnyPermission(EnumSet.allOf(Permission.class)));
		assertFalse(server.hasPermission(Engine.atoms.getProjectFromIdOrName("Open"), Permission.SERVER_ADMIN));
		assertFalse(PermissionsUtil.getSpecificServerPermissionsOnly(Set.of(Permission.READ)).isServerAdmin());
	}

	/** The new-entry tool that user sees with goal=Open1 in the URL, over the request path. */
	private static String newEntryTool(String user) {
		// The request goes through RequestDispatcher as the named user; the page is written into
		// this buffer and read back as UTF-8.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		RequestDispatcher.dispatch(new TsiServletRequest("t", "/traction?action=newarticle&display=1&skin=proteus&goal=Open1",
				Engine.atoms.getUser(user), null), new TsiServletResponse(body));
		return body.toString(StandardCharsets.UTF_8);
	}

	/** A copy of the shipped conf/ with an empty plugins/ folder. */
	private Path confCopy() throws Exception {
		// Copy.tree answers the copy's root. Creating plugins under it makes sure that folder
		// exists, and getParent steps back to the root.
		return Files.createDirectories(Copy.tree(Path.of("conf"), this.dir.resolve("conf")).resolve("plugins")).getParent();
	}

	@Test
	void pmGatesFollowThePluginAndTheJournalGroups() throws Exception {
		// The pm group lists carl and the id 4, which setUp gave ann; bob is only in the other
		// group.
		Files.writeString(this.dir.resolve("journal.properties"), "tasks_allowed_group=pm\ngroups_data=pm=carl;4,other=bob\n");
		new Server().boot("conf", this.dir);
		String goal = "data-gwt-formDefaults.goal=\"Open1\"";
		// Before the PM plugin is enabled the group setting has no effect, so bob still gets the
		// goal default.
		assertTrue(newEntryTool("bob").contains(goal));
		assertFalse(PMUtil.isWorklistManager(Engine.atoms.getUser("nobody")));
		Path conf = confCopy();
		Files.writeString(conf.resolve("plugins/com.bralatix.pm.properties"), "enabled=true\n");
		// Once configuration is reloaded from the copy with the plugin enabled, the group gate
		// applies: ann, a pm member by id, keeps the goal and bob loses it.
		ConfigurationManager.createInstance(conf.toString());
		assertTrue(newEntryTool("ann").contains(goal));
		assertFalse(newEntryTool("bob").contains(goal));
		assertFalse(PMUtil.isWorklistManager(Engine.atoms.getUser("ann")));
	}

	@Test
	void passwordResetRequestMailsTheLinkWhoseKeySetsTheNewPasswordOnce() throws Exception {
		Files.writeString(this.dir.resolve("users/guest.properties"), "id=2\nguest=true\n");
		Server server = new Server();
		server.boot("conf", this.dir);
		// These are set after boot so they hold whatever boot loaded. Port 0 lets listen take a
		// free port, which Http reads back through getPort.
		ServerAdmin.getServerSettings().setProperty("smtp_port", "" + ServerSetupTest.SMTP.getPort());
		ServerAdmin.getServerSettings().setProperty("port", "0");
		server.listen();
		List<String> told = new ArrayList<>();
		// Records changes to the loginkey property and password changes, so the order of events
		// the reset causes can be checked.
		ServerAdmin.getUserEventManager().addUserChangeListener(Set.of("loginkey"), new UserChangeListener<>() {
			public void propertyChanged(User_ u, PropertyChangeEvent<AdminRecord_> e) { told.add(e.getName()); }
			public void created(User_ u, UserCreateEvent<AdminRecord_> e) { }
			public void nameChanged(User_ u, UserRenameEvent<AdminRecord_> e) { }
			public void activeChanged(User_ u, UserActiveChangeEvent<AdminRecord_> e) { }
			public void passwordChanged(User_ u, UserPasswordChangeEvent<AdminRecord_> e) { told.add("password:" + u.getName()); }
			public void principalChanged(User_ u, UserPrincipalChangeEvent<AdminRecord_> e) { }
		});
		try {
			assertEquals("sent", get(server, "type=resetpassword&user=ann", null).body().trim());
			MimeMessage got = Mails.await(mail, 0, "Login Assistance").getFirst();
			assertEquals("ann@localhost", got.getAllRecipients()[0].toString());
			// The key is taken from the link in the mail body; if it is missing, the body becomes
			// the failure message.
			Matcher key = Pattern.compile("type=resetpassword&key=(\\w+)&user=ann").matcher(GreenMailUtil.getBody(got));
			assertTrue(key.find(), GreenMailUtil.getBody(got));
			String link = "type=resetpassword&user=ann&key=" + key.group(1) + "&password=";
			// A password the rules refuse gets 400 and leaves the key usable, since the later use
			// with new-pass still succeeds.
			assertEquals(400, get(server, link + "short", null).statusCode());
			assertEquals(401, get(server, "daemon=heartbeat", "ann:new-pass").statusCode());
			assertEquals("changed", get(server, link + "new-pass", null).body().trim());
			assertEquals(200, get(server, "daemon=heartbeat", "ann:new-pass").statusCode());
			// A second use of the same key gets 403, so a key sets the password only once.
			assertEquals(403, get(server, link + "other-pass", null).statusCode());
			// There are two loginkey changes and then the password change, in that order. The
			// refused short password raised no event.
			assertEquals(List.of("loginkey", "loginkey", "password:ann"), told);
			// bob has no email in his properties, and his reset request gets 400.
			assertEquals(400, get(server, "type=resetpassword&user=bob", null).statusCode());
		} finally {
			server.stop();
		}
	}

	@Test
	void pmPluginHelpersReadOrderPropertiesAndTemplates() throws Exception {
		// Each id holds the project id in the high 32 bits and the entry number in the low ones.
		// o1 = 4294967297 is entry 1 of project id 1 (Open), o2 and o3 are its entries 2 and 3,
		// and s1 = 8589934593 and s2 are entries 1 and 2 of project id 2 (Shut).
		long o1 = 1L << 32 | 1, o2 = o1 + 1, o3 = o1 + 2, s1 = 2L << 32 | 1, s2 = s1 + 1;
		// Open's properties give o1 a separator list of o3 and 99 and a task order of o2 then o3;
		// 99 matches no entry written here.
		Files.writeString(this.dir.resolve("projects/Open.properties"), "id=1\norder_task_" + o1 + "_s=" + o3 + ",99\norder_task_" + o1 + "=" + o2 + "," + o3 + "\n");
		for (int n = 1; n <= 3; n++) {
			Files.createDirectories(this.dir.resolve("entries/Open"));
			// Entries 1 to 3 are titled E1 to E3 by their first item, and only entry 1 is a task.
			Files.writeString(this.dir.resolve("entries/Open/" + n + ".properties"), "author=ann\ndate=2026-12-01T09:00:00Z\nitem1=E" + n + (n == 1 ? "\ncustomtype=task\n" : "\n"));
		}
		Path conf = confCopy(), pm = Files.createDirectories(conf.resolve("plugins/com.bralatix.pm/sdl/templates"));
		// The plugin's templates are stubbed: the worklist block names Open2 and Open3, and the
		// estimate block holds fixed text.
		Files.writeString(pm.resolve("com.bralatix.sdl.tasks.worklist.sdl"), "<t:block name=\"for-each-entry\">Open2 Open3</t:block>");
		Files.writeString(pm.resolve("com.bralatix.sdl.tasks.burn.sdl"), "<t:block name=\"update-default-estimate\">output</t:block>");
		new Server().boot(conf.toString(), this.dir);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Context_ ctx = new Context_(new TsiServletRequest("t", "/", Engine.atoms.getUser("ann"), null), new TsiServletResponse(out));
		CJournalRequest jreq = ctx.getDefaultJournalRequest();
		assertEquals(List.of("E3"), titles(PMUtil.getSeparatorEntries(jreq, Engine.atoms.getEntryId(o1))));
		assertEquals(List.of("E2", "E3"), titles(PMUtil.getWorklistEntries(jreq, Engine.atoms.getUser("ann"))));
		// A user built here with id 9 is not among the loaded users and gets a MessageException
		// instead of a worklist.
		assertThrows(MessageException.class, () -> PMUtil.getWorklistEntries(jreq, new User_(9, "guest", true, null, false, true, null)));
		PMUtil.updateDefaultTaskEstimate(ctx);
		ctx.getResponse().getWriter().flush();
		// The writer is flushed first so anything the estimate update wrote would reach the
		// buffer; it stays empty.
		assertEquals(0, out.size());
		Map<TractionId, TractionId> copies = Map.of(Engine.atoms.getEntryId(o1), Engine.atoms.getEntryId(s1), Engine.atoms.getEntryId(o2), Engine.atoms.getEntryId(s2));
		List<String> props = new ArrayList<>();
		// The copies map o1 to s1 and o2 to s2. o1's order list o2,o3 becomes s2 alone because o3
		// was not copied, and the separator list holds no copied id, so it yields no property
		// under s1.
		for (PropStore store : PMUtil.getTractionIdPropertiesForCopyIdTranslation(copies, ctx.getUserContext())) {
			store.getPropertyNames().stream().filter(n -> n.startsWith("order_task_" + s1)).forEach(n -> props.add(n + "=" + store.getProperty(n)));
		}
		assertEquals(List.of("order_task_" + s1 + "=" + s2), props);
	}

	private static List<String> titles(EntryIterator entries) {
		List<String> ret = new ArrayList<>();
		while (entries.hasNext()) {
			ret.add(entries.next().getTitle());
		}
		return ret;
	}

	private static HttpResponse<String> get(Server server, String query, String credentials) throws Exception {
		return Http.get(server, query, credentials);
	}
}
