/*
 * Builds a small journal in a temporary data directory, copies three user files from the shared
 * data and boots one server on the shared conf, listening on a free port. Tests request
 * ?action=NAME in two ways. display adds display=1, expects status 200 and returns the link
 * markup, where an empty body means the user may not see the action. redirect runs the action and
 * expects a 302 whose decoded Location no longer carries action=. All tests share the server and
 * its data, so share folders made by one test remain for the others.
 */
package com.bralatix.view.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.traction.server.Http;
import core.traction.server.Server;

import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsi.admin.ServerAdmin;

/** The view actions of conf/actions, requested over HTTP: ?action=NAME runs the handler, with display=1 the page's link. */
class ViewActionsTest {
	@TempDir
	static Path dir;
	static final Server server = new Server();

	/** A journal with projects Dev (entries Dev1, Dev2 of type task describing b.txt of Dev1's share), Profiles, and inactive Old (Old1). */
	@BeforeAll
	static void start() throws Exception {
		// The data lives under the temp directory, while conf is used from the working directory
		// unchanged.
		Path data = dir.resolve("data");
		// Files are passed as path and content pairs. The tests refer to entries/Dev/1 and
		// entries/Dev/2 as Dev1 and Dev2.
		write(data, "projects/Dev.properties", "id=1\nlabels=todo,done\n", "projects/Profiles.properties", "id=2\n",
				"projects/Old.properties", "id=3\nactive=false\n",
				"entries/Dev/1.properties", "author=alice\ndate=2026-01-02T10:00:00Z\nitem1=First\nlabels=todo\n",
				"entries/Dev/2.properties", "author=alice\ndate=2026-01-03T10:00:00Z\nitem1=A task\ncustomtype=task\nfile_url=/shares/Dev/Dev1/b.txt\n",
				"entries/Old/1.properties", "author=admin\ndate=2026-01-01T10:00:00Z\nitem1=Old one\n");
		Files.createDirectories(data.resolve("users"));
		// Only these three account files are copied into the fresh users directory.
		for (String u : new String[] { "admin", "alice", "guest" }) {
			Files.copy(Path.of("data/users", u + ".properties"), data.resolve("users/" + u + ".properties"));
		}
		server.boot("conf", data);
		ServerAdmin.getServerSettings().setProperty("port", "0");
		server.listen();
	}

	/**
	 * Takes alternating path and content and creates parent directories first; an odd count leaves
	 * the last path without content and throws ArrayIndexOutOfBoundsException.
	 */
	static void write(Path root, String... files) throws Exception {
		for (int i = 0; i < files.length; i += 2) {
			Files.createDirectories(root.resolve(files[i]).getParent());
			Files.writeString(root.resolve(files[i]), files[i + 1]);
		}
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** The response to /traction?query as user (password USER-pass), or as the guest for null. */
	static HttpResponse<String> get(String user, String query) throws Exception {
		return Http.get(server, query, user == null ? null : user + ":" + user + "-pass");
	}

	/**
	 * Asserts 200 before returning, so a refusal in display mode must show up as an empty body
	 * rather than an error status.
	 */
	static String display(String user, String query) throws Exception {
		HttpResponse<String> res = get(user, query + "&display=1");
		assertEquals(200, res.statusCode(), res.body());
		return res.body();
	}

	/** The decoded Location of the redirect the action answers with. */
	static String redirect(String user, String query) throws Exception {
		HttpResponse<String> res = get(user, query);
		assertEquals(302, res.statusCode(), res.body());
		// Decoding with UTF-8 lets tests match plain text such as slashes and <ul> in the
		// Location; the assertion checks that the redirect does not lead back into the action.
		String location = URLDecoder.decode(res.headers().firstValue("Location").orElseThrow(), StandardCharsets.UTF_8);
		assertFalse(location.contains("action="), location);
		return location;
	}

	@Test
	void newArticleOpensTheNewEntryView() throws Exception {
		// The link carries toolmode -1 and passes the request's type on as origtype, while a
		// visitor with no user gets an empty body.
		String link = display("alice", "action=newarticle&type=test");
		assertTrue(link.contains("data-toolmode=\"-1\"") && link.contains("origtype=test") && link.contains("edit_property__class=_default"), link);
		assertEquals("", display(null, "action=newarticle"), "a visitor may not author");
		assertTrue(redirect("alice", "action=newarticle").contains("type=newentry"));
	}

	@Test
	void formLaunchersUseTheFormDialogOnGwtSkinsAndTheWindowElsewhere() throws Exception {
		// With skin=proteus the link becomes data-gwt attributes for the form dialog with no href,
		// passing onsave and proj through; the default skin keeps an href.
		String gwt = display("alice", "action=newarticle&skin=proteus&onsave=rv&proj=Dev");
		assertTrue(gwt.contains("data-gwt=\"form\"") && gwt.contains("data-gwt-form=\"entry\"") && gwt.contains("data-gwt-dialogType=\"large\"")
				&& gwt.contains("data-gwt-onsave=\"rv\"") && gwt.contains("data-gwt-proj=\"Dev\"") && !gwt.contains("href="), gwt);
		assertTrue(display("alice", "action=newarticle").contains("href="));
	}

	@Test
	void newArticleCurrentProjectNeedsAuthorRightsInTheRequestsProject() throws Exception {
		assertTrue(display("alice", "action=newarticlecurrentproject&proj=Dev").contains("data-toolmode=\"-1\""));
		// Old is inactive, so the link is empty there even for a user who can author in Dev.
		assertEquals("", display("alice", "action=newarticlecurrentproject&proj=Old"));
		assertTrue(redirect("alice", "action=newarticlecurrentproject&proj=Dev").contains("type=newentry"));
	}

	@Test
	void newEntryLabeledEntryLabelsTheNewEntryWithATaskEntry() throws Exception {
		// Dev2 has customtype task and Dev1 none, so only Dev2 gets the label link. Without a
		// target, the action request fails with a status of 400 or above.
		assertTrue(display("alice", "action=newentrylabeledentry&target=Dev2").contains("edit_entry_labels=Dev2&amp;refreshOpener=true"));
		assertEquals("", display("alice", "action=newentrylabeledentry&target=Dev1"), "only entries of a custom type");
		String location = redirect("alice", "action=newentrylabeledentry&target=Dev2");
		assertTrue(location.contains("type=newentry") && location.contains("edit_entry_labels=Dev2"), location);
		assertTrue(get("alice", "action=newentrylabeledentry").statusCode() >= 400, "no target entry");
	}

	@Test
	void aMissingTargetEntryIsAMessage() throws Exception {
		// The 400 body is the plain message naming the id that was not found.
		HttpResponse<String> res = get("alice", "action=newentrylabeledentry&target=Dev9");
		assertEquals(400, res.statusCode());
		assertEquals("No entry Dev9", res.body());
	}

	@Test
	void newRelatedArticleRelatesTheNewEntryToTheTarget() throws Exception {
		// Dev1 is related through edit_verbs, shown URL-encoded. The task entry Dev2 is used as a
		// label instead, and on the proteus skin the task is passed as a form default.
		String link = display("alice", "action=newrelatedarticle&target=Dev1");
		assertTrue(link.contains("edit_verbs=%2B%3Aresponse%3Arelates") && link.contains("edit_targets=Dev1"), link);
		assertTrue(display("alice", "action=newrelatedarticle&target=Dev2").contains("edit_entry_labels=Dev2"));
		assertTrue(display("alice", "action=newrelatedarticle&target=Dev2&skin=proteus").contains("data-gwt-formDefaults.task=\"4294967298\""));
		assertTrue(redirect("alice", "action=newrelatedarticle&target=Dev1").contains("type=newentry"));
	}

	@Test
	void newListListsTheReadableDisplayedEntriesOnce() throws Exception {
		assertTrue(display("alice", "action=newlist").contains("data-view=\"New list of these entries\""));
		// Old1 is left out and the repeated Dev1 appears once, so the content lists Dev1 then Dev2
		// in request order.
		String location = redirect("alice", "action=newlist&entries=Dev1,Old1,Dev2,Dev1");
		assertTrue(location.contains("type=newentry") && location.contains("edit_content=<ul><li>Dev1</li><li>Dev2</li></ul>"), location);
	}

	@Test
	void newProjectIsAServerAdminTool() throws Exception {
		// The default and proteus skins render different client calls, and a non-admin gets an
		// empty link. The redirect opens the project-add tab of server setup.
		assertTrue(display("admin", "action=newproject").contains("onclick=\"(YAHOO.traction.AdminController)"));
		assertTrue(display("admin", "action=newproject&skin=proteus").contains("Proteus.openNewProjectDialog(); return false;"));
		assertEquals("", display("alice", "action=newproject"));
		String location = redirect("admin", "action=newproject");
		assertTrue(location.contains("type=serversetup") && location.contains("page=projects") && location.contains("projects_tab=projects-add"), location);
	}

	@Test
	void crossReferencesShowsTheTargetsReferences() throws Exception {
		String location = redirect("alice", "action=crossreferences&target=Dev1");
		assertTrue(location.contains("type=references") && location.contains("curentry=Dev1"), location);
	}

	@Test
	void crossReferencesWithoutTargetShowsThePagesEntry() throws Exception {
		// Without a target, the entry comes from the liveblog page's proj and rec, so rec=1 in Dev
		// gives Dev1.
		assertTrue(redirect("alice", "action=crossreferences&type=liveblog&proj=Dev&rec=1").endsWith("curentry=Dev1"));
	}

	@Test
	void emailSendsTheTargetEntries() throws Exception {
		assertTrue(display("alice", "action=email&target=Dev1").contains("data-toolmode=\"3\" data-view=\"Email these entries\" data-entry=\"Email Dev1\""));
		assertEquals("", display(null, "action=email"));
		// use_drafts is forwarded as drafts, together with sticky=drafts.
		String location = redirect("alice", "action=email&target=Dev1&use_drafts=d1");
		assertTrue(location.contains("type=email") && location.contains("ids=Dev1") && location.contains("drafts=d1") && location.contains("sticky=drafts"), location);
	}

	@Test
	void emailReplyOpensTheEmailReplyViewForTheEntry() throws Exception {
		String link = display("alice", "action=emailreply&target=Dev1");
		assertTrue(link.contains("data-toolmode=\"1\"") && link.contains("type=emailreply") && link.contains("curentry=Dev1"), link);
		// A visitor gets an empty link even though a target is given.
		assertEquals("", display(null, "action=emailreply&target=Dev1"), "visitors can't reply");
		assertTrue(redirect("alice", "action=emailreply&target=Dev1").contains("type=emailreply"));
	}

	@Test
	void createOrEditProfileChecksTargetAccountProjectAndRightsInThatOrder() throws Exception {
		// The refusals follow a fixed order, and each case passes the checks before it: no user,
		// then the guest account, then another user's profile, then a profile_project setting
		// naming no project. The setting is removed in finally so that later tests see it unset.
		assertRefused("alice", "", "There is no user whose profile could be edited.");
		assertRefused("alice", "&user=guest", "Guest is a built-in account and has no profile.");
		assertRefused("alice", "&user=admin", "You may not create or edit the profile of Administrator.");
		ServerAdmin.getServerSettings().setProperty("profile_project", "Nope");
		try {
			assertRefused("alice", "&user=alice", "There is no project for the profile of Alice.");
		} finally {
			ServerAdmin.getServerSettings().remove("profile_project");
		}
		assertTrue(display("alice", "action=createoreditprofile&user=alice").contains("data-toolmode=\"-1\""));
		String location = redirect("admin", "action=createoreditprofile&user=alice");
		assertTrue(location.contains("type=profile") && location.contains("user=alice"), location);
	}

	/**
	 * A refusal is a 403 carrying the message in its body, and the display form of the same
	 * request is empty.
	 */
	static void assertRefused(String user, String query, String message) throws Exception {
		HttpResponse<String> res = get(user, "action=createoreditprofile" + query);
		assertEquals(403, res.statusCode());
		assertTrue(res.body().contains(message), res.body());
		assertEquals("", display(user, "action=createoreditprofile" + query));
	}

	@Test
	void createEntryShareMakesTheShareFolderThenShowsTheEntry() throws Exception {
		// On the proteus skin the gwt curentry attribute is lower case. The redirect call leaves
		// data/shares/Dev/Dev1 as a directory.
		assertTrue(display("alice", "action=createentryshare&target=Dev1&skin=proteus")
				.contains("data-gwt-curentry=\"dev1\" data-gwt-redirect=\"false\" data-gwt-proj=\"Dev\" data-gwt-rec=\"1\""));
		String location = redirect("alice", "action=createentryshare&target=Dev1");
		assertTrue(location.contains("type=single") && location.contains("curentry=Dev1"), location);
		assertTrue(Files.isDirectory(dir.resolve("data/shares/Dev/Dev1")));
		// redirect=false answers 200 instead of a redirect and still makes the folder for Dev2.
		assertEquals(200, get("alice", "action=createentryshare&target=Dev2&redirect=false").statusCode());
		assertTrue(Files.isDirectory(dir.resolve("data/shares/Dev/Dev2")));
		assertEquals(403, get(null, "action=createentryshare&target=Dev1").statusCode(), "a visitor may not");
		assertTrue(get("alice", "action=createentryshare").statusCode() >= 400, "no target entry");
	}

	@Test
	void describeFileRunsOnlyThroughItsForm() throws Exception {
		// describefile needs a file in view, so without type=file the link is empty and the action
		// request fails.
		assertEquals("", display("alice", "action=describefile"), "no file in view");
		assertTrue(get("alice", "action=describefile").statusCode() >= 400);
		String file = "action=describefile&type=file&path=Dev/Dev1/a.txt";
		// a.txt has no describing entry, so the form link creates a description and carries no
		// fqid.
		String create = display("alice", file);
		assertTrue(create.contains("data-gwt=\"form\" data-gwt-file_url=\"/shares/Dev/Dev1/a.txt\"") && create.contains("data-gwt-form=\"description\"")
				&& !create.contains("fqid") && create.endsWith(">Describe</a>"), create);
		assertEquals("", display(null, file), "a visitor may not describe");
		// b.txt is described by Dev2, so the link edits that description, and requesting the
		// action directly fails because it runs only through its form.
		String described = "action=describefile&type=file&path=Dev/Dev1/b.txt";
		String edit = display("alice", described);
		assertTrue(edit.contains("data-gwt-fqid=\"4294967298\" data-gwt-form=\"description\"") && edit.endsWith(">Edit description</a>"), edit);
		assertTrue(get("alice", described).statusCode() >= 400);
		// The file view shows the file paragraph only when a path is given.
		assertTrue(get("alice", "type=file&path=Dev/Dev1/a.txt").body().contains("<p class=\"file\">"));
		assertFalse(get("alice", "type=file").body().contains("<p class=\"file\">"));
	}
}
