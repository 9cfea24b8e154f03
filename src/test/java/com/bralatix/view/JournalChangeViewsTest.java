/*
 * Boots a fresh server for each test on copies of data and conf. The server mails through an
 * in-process SMTP server, and added listener files mail a user when erase or setup events fire.
 * Tests drive the server over HTTP, then wait for mails with given subjects and check the journal
 * state. Each test gets its own data copy, so an erase in one test does not carry into another.
 */
package com.bralatix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import core.traction.Engine;
import core.traction.server.Copy;
import core.traction.server.Http;
import core.traction.server.Mails;
import core.traction.server.Server;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import tsi.admin.ServerAdmin;

/** Erasing entries and the server setup, each telling the configured listeners. */
class JournalChangeViewsTest {
	/**
	 * Static so that one SMTP server spans the class; its fixed test port is appended to
	 * server.properties before each boot.
	 */
	@RegisterExtension
	static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

	@TempDir
	Path dir;

	private Server server;

	@BeforeEach
	void start() throws Exception {
		Copy.tree(Path.of("data"), this.dir.resolve("data"));
		Path conf = Copy.tree(Path.of("conf"), this.dir.resolve("conf"));
		// The leading newline puts the setting on its own line whatever the copied file ends with.
		Files.writeString(conf.resolve("server.properties"), "\nsmtp_port=" + ServerSetupTest.SMTP.getPort(), StandardOpenOption.APPEND);
		Files.writeString(conf.resolve("sdl/templates/gone.sdl"), "Entry going away");
		// The two erase listeners use different subjects so the first test can tell the
		// before-erase mail from the erase mail. The third one has no subject and lists the six
		// setup events the second test waits for.
		Files.writeString(conf.resolve("events/listeners/before.properties"), "user=alice\nevents=before_erase\nsdl=gone\nsubject=Erasing\n");
		Files.writeString(conf.resolve("events/listeners/after.properties"), "user=alice\nevents=erase\nsdl=gone\nsubject=Erased\n");
		Files.writeString(conf.resolve("events/listeners/admin.properties"),
				"user=alice\nevents=project_create,project_rename,project_change,project_label_active,user_principal,server_change\nsdl=gone\n");
		this.server = new Server();
		this.server.boot(conf.toString(), this.dir.resolve("data"));
		// Port 0 is set before listen so the server binds a free port; Http.get is given the
		// server to reach it.
		ServerAdmin.getServerSettings().setProperty("port", "0");
		this.server.listen();
	}

	@AfterEach
	void stop() {
		this.server.stop();
	}

	/**
	 * Maps the entry name to its fqid and asks the meta store whether that entry's info is marked
	 * erased.
	 */
	private boolean erased(String name) throws Exception {
		return Engine.meta.getEntryInfo(Engine.atoms.getEntryId(name).getFqid(), false).isErased();
	}

	@Test
	void anEditorErasesAnEntryAfterItsBeforeEraseListenersRan() throws Exception {
		// A refused request (403) and an unknown entry (404) must leave the entry in place and
		// send no mail.
		assertEquals(403, Http.get(this.server, "type=erase&curentry=Archive1", "alice:alice-pass").statusCode());
		assertEquals(404, Http.get(this.server, "type=erase&curentry=Sales9", "alice:alice-pass").statusCode());
		assertFalse(erased("Archive1"));
		assertEquals(0, Mails.await(mail, 0, "Erasing", "Erased").size());
		// A successful erase answers "erased". The before-erase mail is checked before the journal
		// state, then the erase mail follows.
		assertEquals("erased", Http.get(this.server, "type=erase&curentry=Sales1&exact=true", "alice:alice-pass").body().trim());
		assertEquals(1, Mails.await(mail, 0, "Erasing").size());
		assertTrue(erased("Sales1"));
		assertEquals(1, Mails.await(mail, 1, "Erased").size());
	}

	@Test
	void serverAdminsChangeProjectsUsersAndSettingsAndTheListenersHear() throws Exception {
		// A rename onto the existing name Sales is rejected with 400. The other setup calls are
		// checked only through the six distinct subjects awaited afterwards and the setting read
		// back from the renamed project.
		String admin = "admin:admin-pass", setup = "type=serversetup&page=";
		assertEquals(403, Http.get(this.server, setup + "projects", "alice:alice-pass").statusCode());
		assertTrue(Http.get(this.server, setup + "projects&projects_tab=projects-add&name=Ops", admin).body().contains("Ops\n"));
		assertEquals(400, Http.get(this.server, setup + "projects&projects_tab=projects-rename&proj=Ops&name=Sales", admin).statusCode());
		Http.get(this.server, setup + "projects&projects_tab=projects-rename&proj=Ops&name=Operations", admin);
		Http.get(this.server, setup + "projects&projects_tab=projects-setting&proj=Operations&name=namedarticles&value=true", admin);
		Http.get(this.server, setup + "projects&projects_tab=projects-label&proj=Sales&label=done&active=false", admin);
		Http.get(this.server, setup + "users&users_tab=users-principal&user=alice&principal=alice@corp", admin);
		assertEquals("x=y", Http.get(this.server, setup + "settings&settings_tab=settings-journal&name=x&value=y", admin).body().trim());
		assertEquals(6, Mails.await(mail, 6, "project_create", "project_rename", "project_change", "project_label_active", "user_principal", "server_change")
				.stream().map(JournalChangeViewsTest::subject).distinct().count());
		assertTrue(Engine.atoms.getProjectFromIdOrName("Operations").getProjectDataInterpreter().requiresNamedArticles());
	}

	/**
	 * getSubject throws a checked exception, which a stream map cannot pass on, so it is wrapped
	 * in an unchecked one.
	 */
	private static String subject(MimeMessage m) {
		try {
			return m.getSubject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
