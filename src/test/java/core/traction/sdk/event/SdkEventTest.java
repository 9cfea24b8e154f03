/*
 * Tests the SDK event dispatchers and notification listeners against a GreenMail SMTP server.
 * Before each test, the temporary directory gets project Open with id 1, copies of the shipped
 * users and conf, and an smtp_port setting that points mail at GreenMail. setUp also creates a
 * fresh engine, atoms and empty journal, clears the server settings and recreates the event
 * managers. listener writes a listener config and a shared note template, then reloads the
 * configuration. The tests cover whom listeners notify, which mail goes out before an erase, fake
 * events built from request parameters, listener requests over HTTP and subscriptions created by
 * mentions.
 */
package core.traction.sdk.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.gwt.traction.client.Subscription;
import com.bralatix.gwt.traction.server.SubscribeServiceImpl;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.User;
import com.bralatix.sdk.event.EventContext;
import com.google.common.eventbus.Subscribe;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import core.traction.Engine;
import core.traction.Traction;
import core.traction.server.Copy;
import core.traction.server.Http;
import core.traction.server.Mails;
import core.traction.server.Server;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import tsi.admin.ServerAdmin;
import tsi.atom.TsiDbAtoms;
import tsi.config.ConfigurationManager;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;

class SdkEventTest {
	/**
	 * A static GreenMail extension runs one SMTP server at the ServerSetupTest.SMTP port for the
	 * whole class.
	 */
	@RegisterExtension
	static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		// Resets the engine's shared state for each test so no earlier test's data or listeners
		// remain.
		Engine.traction = new Traction(Traction.Type.NORMAL);
		Path data = this.dir.resolve("data");
		Files.createDirectories(data.resolve("projects"));
		Files.writeString(data.resolve("projects/Open.properties"), "id=1\n");
		Copy.tree(Path.of("data/users"), data.resolve("users"));
		Engine.atoms = TsiDbAtoms.load(data);
		Copy.tree(Path.of("conf"), this.dir.resolve("conf"));
		// Appends the GreenMail port to the copied server.properties so mail from the booted conf
		// goes to the test server.
		Files.writeString(this.dir.resolve("conf/server.properties"), "\nsmtp_port=" + ServerSetupTest.SMTP.getPort(),
				java.nio.file.StandardOpenOption.APPEND);
		Engine.journal = new tsi.tsiDb();
		ServerAdmin.getServerSettings().clear();
		// Event managers are recreated after the settings are cleared, so each test starts with
		// none registered.
		ServerAdmin.createEventManagers();
	}

	private Context_ context(String url, String user) {
		return new Context_(new TsiServletRequest("t", url, Engine.atoms.getUser(user), null),
				new TsiServletResponse(new ByteArrayOutputStream()));
	}

	/**
	 * The template note.sdl renders as "Entry going away". Rebuilding the ConfigurationManager
	 * reads every listener file written so far in this test's conf.
	 */
	private DefaultNotifyUsers listener(String name, String props) throws Exception {
		Path d = Files.createDirectories(this.dir.resolve("conf/events/listeners"));
		Files.writeString(d.resolve(name + ".properties"), props);
		Files.createDirectories(this.dir.resolve("conf/sdl/templates"));
		Files.writeString(this.dir.resolve("conf/sdl/templates/note.sdl"), "Entry going away");
		ConfigurationManager.createInstance(this.dir.resolve("conf").toString());
		return new DefaultNotifyUsers(ConfigurationManager.getEventListenerFactory().getListenerConfig(name)
				.getConfiguration());
	}

	/**
	 * Collects users for a null event and a null source, then returns their names sorted.
	 */
	private static List<String> names(DefaultNotifyUsers n) {
		Set<User> users = new LinkedHashSet<>();
		n.addUsersToNotify(null, null, users);
		return users.stream().map(User::getName).sorted().toList();
	}

	@Test
	void notifiedUsersComeFromIdsAndNamesOrAllActive() throws Exception {
		// Id 3 resolves to alice, admin is found by name and nobody is dropped; the display keeps
		// the configured order, giving "Alice, Administrator".
		DefaultNotifyUsers some = listener("some", "user=3, admin, nobody\n");
		assertEquals(List.of("admin", "alice"), names(some));
		assertEquals("Alice, Administrator", some.getUsersDisplay());
		// * yields all three accounts present here.
		assertEquals(List.of("admin", "alice", "guest"), names(listener("all", "user=*\n")));
	}

	@Test
	void usersFallBackToTheServerSettings() throws Exception {
		// The listener sets no user, so its users come from the server setting whose key
		// getUserPropertyName builds.
		ServerAdmin.getServerSettings().setProperty(DefaultNotifyUsers.getUserPropertyName("listener", "fallback"),
				"alice");
		try {
			assertEquals(List.of("alice"), names(listener("fallback", "description=x\n")));
		} finally {
			ServerAdmin.getServerSettings().clear();
		}
	}

	@Test
	void beforeEraseMailsEachNotifiedUserThatCanReadTheEntry() throws Exception {
		// Only notify reacts to before_erase; other listens for post and must send nothing.
		listener("notify", "user=alice, admin, guest\nevents=before_erase\nsdl=note\nsubject=Erasing\n");
		listener("other", "user=alice\nevents=post\nsdl=note\n");
		List<EventContext> internal = new ArrayList<>();
		// A Guava @Subscribe method on Engine.events captures each EventContext_ that is posted.
		Object subscriber = new Object() {
			@Subscribe
			public void on(EventContext_ e) {
				internal.add(e);
			}
		};
		Engine.events.register(subscriber);
		// Project id 1 goes in the high 32 bits and record 5 in the low ones, giving 4294967301.
		TractionId id = Engine.atoms.getEntryId((1L << 32) | 5);
		BeforeEraseEntryEventDispatcher.BEFORE_ERASE.dispatch(context("/", "admin"), id, true);
		Engine.events.unregister(subscriber);
		// Of alice, admin and guest, only alice gets the Erasing mail.
		List<MimeMessage> got = Mails.await(mail, 0, "Erasing");
		assertEquals(1, got.size());
		assertEquals("alice@localhost", got.getFirst().getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(got.getFirst()).contains("Entry going away"));
		assertEquals(id, internal.getFirst().getSource());
		// posted is no event type name, and a blank name fails with its own message.
		assertThrows(IllegalArgumentException.class, () -> EntryEventDispatcher.getInstance("posted"));
		assertEquals("The entry event type must not be blank.",
				assertThrows(IllegalArgumentException.class, () -> EntryEventDispatcher.getInstance(" ")).getMessage());
	}

	@Test
	void fakeEventComesFromTheRequestParameters() {
		// event=user_create with rec=3 makes the user with id 3, alice, the source.
		EventContext_ user = EventContext_.getFakeEventContext(context("/?event=user_create&rec=3", "admin"));
		assertEquals(EventContext.SourceType.USER, user.getSourceType());
		assertEquals("alice", user.getUserSource().getName());
		EventContext_ entry = EventContext_.getFakeEventContext(context("/?event=post&proj=Open&rec=5&profile=daily", "admin"));
		assertEquals(Engine.atoms.getEntryId((1L << 32) | 5), entry.getSource());
		// The document id is "entry:" followed by the same number, 4294967301.
		assertEquals("entry:" + ((1L << 32) | 5), entry.getSourceDocumentId());
		assertEquals("post", entry.getState().get("eventtype"));
		// An unknown event type and a project that does not exist both fail with a
		// MessageException.
		assertThrows(MessageException.class, () -> EventContext_.getFakeEventContext(context("/?event=nothing", "admin")));
		assertThrows(MessageException.class, () -> EventContext_.getFakeEventContext(context("/?event=project_new&proj=Gone", "admin")));
	}

	@Test
	void listenerRequestWithoutAnEventServesTheEventItsParametersName() throws Exception {
		listener("notify", "user=alice\nevents=post\nsdl=note\nsubject=Posted\n");
		Server server = new Server();
		server.boot(this.dir.resolve("conf").toString(), this.dir.resolve("data"));
		ServerAdmin.getServerSettings().setProperty("port", "0");
		server.listen();
		try {
			// With a target entry, the request renders the listener's template as the body and
			// sends the Posted mail.
			HttpResponse<String> res = Http.get(server, "event=post&listener=notify&proj=Open&rec=5", "alice:alice-pass");
			assertEquals("Entry going away", res.body());
			assertEquals(1, Mails.await(mail, 0, "Posted").size());
			// Without proj and rec there is no target, so the response is 400 with a message.
			res = Http.get(server, "event=post&listener=notify", "alice:alice-pass");
			assertEquals(400, res.statusCode());
			assertEquals("No target entry.", res.body());
		} finally {
			server.stop();
		}
	}

	@Test
	void mentionedUsersGetSubscribedEvenWhenTheAuthorIs() throws Exception {
		Path data = this.dir.resolve("data");
		Files.createDirectories(data.resolve("entries/Open"));
		// Entry Open1 by alice mentions @admin and @alice; the journal is reloaded so the entry
		// exists.
		Files.writeString(data.resolve("entries/Open/1.properties"),
				"author=alice\ndate=2026-12-01T09:00:00Z\nitem1=Ask @admin and @alice\n");
		Engine.journal = tsi.tsiDb.load(data, Engine.atoms);
		TractionId id = Engine.atoms.getEntryId((1L << 32) | 1);
		String fqid = String.valueOf(id.getFqid());
		Context_ alice = context("/", "alice");
		SubscribeServiceImpl.setSubscriptionForUser(alice, alice.getUser(), new Subscription(1, null, fqid, "default", 3, null));
		// Alice already subscribes to the entry; the mentions add a subscription for admin and
		// leave alice with a single one.
		SubscriptionManager.updateForMentions(alice, id);
		assertEquals(1, SubscribeServiceImpl.getSubscriptions(alice, Engine.atoms.getUser("admin"), 1, "fqid", fqid, false).size());
		assertEquals(1, SubscribeServiceImpl.getSubscriptions(alice, alice.getUser(), 1, "fqid", fqid, false).size());
	}
}
