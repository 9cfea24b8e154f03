package com.bralatix.view.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.traction.Engine;
import core.traction.server.Http;
import core.traction.server.Server;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsi.admin.ServerAdmin;

/** The label dialog (?type=reclassifydialog) and the page it writes once submitted, over HTTP. */
class ReclassifyDialogTest {
	/**
	 * JUnit fills this static directory once, before start runs, and removes it after the class
	 * finishes.
	 */
	@TempDir
	static Path dir;
	/**
	 * The single server for the whole class, started in start and stopped in stop.
	 */
	static final Server server = new Server();

	@BeforeAll
	static void start() throws Exception {
		Path data = dir.resolve("data");
		Files.createDirectories(data.resolve("users"));
		Files.createDirectories(data.resolve("entries/Dev"));
		Files.createDirectories(data.resolve("projects"));
		// The project file sets Dev's id to 1 and its allowed labels; each entry file under
		// entries/Dev is named by its record number.
		Files.writeString(data.resolve("projects/Dev.properties"), "id=1\nlabels=todo,done\n");
		Files.writeString(data.resolve("entries/Dev/1.properties"), "author=alice\ndate=2026-01-02T10:00:00Z\nitem1=First\nlabels=todo\n");
		Files.writeString(data.resolve("entries/Dev/2.properties"), "author=alice\ndate=2026-01-03T10:00:00Z\nitem1=Second\nlabels=todo\n");
		// Copies the two account files from the working directory's data so the user:user-pass
		// credentials built in get are accepted.
		for (String u : new String[] { "alice", "guest" }) {
			Files.copy(Path.of("data/users", u + ".properties"), data.resolve("users/" + u + ".properties"));
		}
		server.boot("conf", data);
		// Port 0 lets listen bind any free port the system picks.
		ServerAdmin.getServerSettings().setProperty("port", "0");
		server.listen();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Every query starts with type=reclassifydialog; a null user sends no credentials at all.
	 */
	static HttpResponse<String> get(String user, String query) throws Exception {
		return Http.get(server, "type=reclassifydialog&" + query, user == null ? null : user + ":" + user + "-pass");
	}

	@Test
	void dialogShowsTheEntrysLabelsWithTheUrlsChanges() throws Exception {
		HttpResponse<String> res = get("alice", "proj=Dev&rec=1&origtype=test&addlabels=done&remlabels=todo");
		assertEquals(200, res.statusCode(), res.body());
		String page = res.body();
		assertTrue(page.contains("<title>Reclassify Dev1</title>"), page);
		assertTrue(page.contains("<option value=\"done\" selected>done</option>") && !page.contains(">todo<"), page);
		// &#39; is the HTML-escaped single quote inside the submit handler.
		assertTrue(page.contains("selectAll(document.fm.selected);go(&#39;Submit&#39;)"), page);
		assertEquals(401, get(null, "proj=Dev&rec=1").statusCode(), "a visitor may not change labels");
	}

	@Test
	void customLabelActionPrefillsItsChanges() throws Exception {
		String page = get("alice", "proj=Dev&rec=2&origtype=test&customaction=2").body();
		assertTrue(page.contains("<option value=\"done\" selected>done</option>") && !page.contains(">todo<"), page);
	}

	@Test
	void submitChangesTheLabelsAndWritesTheSubmittedPage() throws Exception {
		HttpResponse<String> res = get("alice", "proj=Dev&rec=1&origtype=test&remlabels=todo&trigger=Submit&selected=done");
		assertEquals(200, res.statusCode(), res.body());
		String page = res.body();
		assertTrue(page.contains("<title>Reclassification submitted</title>") && page.contains("reloadOriginalWithAnchor(\"\")"), page);
		// The page links back to rec=1 and leaves no attribute or script argument empty.
		assertTrue(page.contains("&amp;rec=1\">") && !page.contains("\"\">") && !page.contains("\"\"></script>"), page);
		assertEquals("[Dev:done]", Engine.journal.getEntry(Engine.atoms.getEntryId("Dev1").getFqid()).getLabelNames().toString());
	}

	@Test
	void submitsThePostedForm() throws Exception {
		// The form fields go in the request body rather than the query string, checking that
		// posted fields are read like URL parameters.
		HttpResponse<String> res = Http.send(server, "type=reclassifydialog&proj=Dev&rec=2&origtype=test", "alice:alice-pass", "trigger=Submit&selected=done");
		assertTrue(res.body().contains("<title>Reclassification submitted</title>"), res.body());
		assertEquals("[Dev:done]", Engine.journal.getEntry(Engine.atoms.getEntryId("Dev2").getFqid()).getLabelNames().toString());
	}
}
