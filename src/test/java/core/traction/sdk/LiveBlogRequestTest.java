/*
 * Runs the liveblog view in process on the shipped journal, with no HTTP server. get dispatches a
 * full request and returns the page text. stream builds a DefaultLiveBlogRequest the way the view
 * does, so its checks can be called directly. The tests cover posting to a user's own stream,
 * posting to an entry's stream, and who may post into which project.
 */
package core.traction.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.MessageException;

import core.traction.Engine;
import core.traction.server.RequestDispatcher;
import core.traction.server.Server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.config.ConfigurationManager;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;
import tsi.sdk.view.AbstractViewAssembly;
import tsi.tsiDb;

/** The live-blog view (conf/views/liveblog) on the shipped journal. */
class LiveBlogRequestTest {
	@BeforeAll
	static void boot() throws Exception {
		new Server().boot("conf", Path.of("data"));
		Engine.journal = tsiDb.load(Path.of("data"), Engine.atoms);
	}

	/**
	 * Dispatches in process as the named user and returns the response body decoded as UTF-8.
	 */
	static String get(String user, String query) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RequestDispatcher.dispatch(new TsiServletRequest("t", "/traction?type=liveblog&" + query, Engine.atoms.getUser(user), null),
				new TsiServletResponse(out));
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The stream of the liveblog view for the URL, made as the view makes it. */
	static DefaultLiveBlogRequest stream(String user, String query) {
		// The view assembly and view must be set on the context before createInstance reads the
		// context's default journal request.
		Context_ ctx = new Context_(new TsiServletRequest("t", "/traction?type=liveblog&" + query, Engine.atoms.getUser(user), null),
				new TsiServletResponse(new ByteArrayOutputStream()));
		AbstractViewAssembly<?> a = ConfigurationManager.getViewFactory().getViewConfig("liveblog").createViewAssembly(ctx, null);
		ctx.setViewAssembly(a);
		ctx.setTractionView((com.bralatix.sdk.view.TractionView) a.createView());
		return DefaultLiveBlogRequest.createInstance(ctx.getDefaultJournalRequest());
	}

	@Test
	void aUserPostsToTheirOwnStream() {
		String page = get("alice", "proj=Sales&user=alice&post=Back+from+Acme");
		// Alice's post becomes entry Sales4, and the body starts with a posted= line followed by
		// that entry in the listing.
		assertTrue(page.startsWith("posted=Sales4\nSales4 Back from Acme\n"), page);
		// Admin's stream does not list alice's post.
		assertFalse(get("alice", "proj=Sales&user=admin").contains("Sales4"), "only the owner's posts");
	}

	@Test
	void anEntrysStreamListsThePostsLabelledWithIt() {
		String page = get("admin", "proj=Support&rec=1&post=Called+back");
		// The new record number is not fixed, so the back-reference \1 checks that the listed line
		// names the entry just posted.
		assertTrue(page.matches("posted=(Support\\d+)\n\\1 Called back\n"), page);
	}

	@Test
	void theOwnerDecidesWhoMayPost() {
		DefaultLiveBlogRequest others = stream("admin", "proj=Sales&user=alice");
		// In alice's stream, admin may not post, and createNewEntry fails with a message naming
		// her.
		assertFalse(others.checkCreateNewEntryQ());
		assertEquals("Only Alice can add entries here.", assertThrows(MessageException.class, others::createNewEntry).getMessage());
		// The guest account yields no query, so createJournalRequestForQuery returns null.
		assertNull(stream("alice", "user=guest").createJournalRequestForQuery(), "a built-in account has no stream");
		DefaultLiveBlogRequest entry = stream("alice", "proj=Sales&rec=1");
		// A stream for entry Sales1 posts into the entry's own project.
		assertEquals("Sales", entry.getDefaultPostProject().getName());
		assertTrue(entry.checkCreateNewEntryQ());
		// With only a project given, anyone may post, and the posts go into that project.
		DefaultLiveBlogRequest none = stream("alice", "proj=Support");
		assertTrue(none.checkCreateNewEntryQ());
		assertNotNull(none.createJournalRequestForQuery());
		assertEquals("Support", none.getDefaultPostProject().getName());
	}
}
