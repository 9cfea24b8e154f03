/*
 * Checks the feeds daemon and the feeds page against a copied conf. boot adds two feeds to the
 * readfeeds and feeds templates: bad, whose file is not a feed, and moved, whose file does not
 * exist yet. It then boots on the shipped data and runs the daemon once. The tests render
 * sdl=feeds as admin and compare exact HTML, including the posted-as note for a submitted feed
 * item. The last test rewrites moved.xml and reruns the daemon to show that each read picks up the
 * feed's current image.
 */
package core.traction.sdk.feed;

import static java.nio.file.StandardOpenOption.APPEND;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.TractionUrlGenerator;

import core.traction.Engine;
import core.traction.server.Copy;
import core.traction.server.RequestDispatcher;
import core.traction.server.Server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsi.config.ConfigurationManager;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;

/** The feeds daemon reads the shipped RSS file and, added here, a file that is no feed; template feeds shows them. */
class FeedTest {
	@TempDir
	static Path dir;

	private static final Server server = new Server();

	@BeforeAll
	static void boot() throws Exception {
		Path conf = Copy.tree(Path.of("conf"), dir.resolve("conf"));
		Files.writeString(conf.resolve("server.properties"), "\nenabledaemons=false\n", APPEND); // no timer read races the test's
		Files.writeString(dir.resolve("bad.xml"), "<html>not a feed");
		// Both feeds are read from file URIs; moved.xml is written only later, by the last test.
		Files.writeString(conf.resolve("sdl/templates/readfeeds.sdl"), "<t:feed id=\"bad\" url=\"" + dir.resolve("bad.xml").toUri() + "\"/>"
				+ "<t:feed id=\"moved\" url=\"" + dir.resolve("moved.xml").toUri() + "\"/>", APPEND);
		Files.writeString(conf.resolve("sdl/templates/feeds.sdl"), "<t:feed id=\"bad\"/><t:feed id=\"moved\"/>", APPEND);
		server.boot(conf.toString(), Path.of("data"));
		get("daemon=feeds");
	}

	@AfterAll
	static void stop() {
		// Restores the ConfigurationManager to the shipped conf so later classes don't see the
		// added templates.
		ConfigurationManager.createInstance("conf");
		server.stop();
	}

	/**
	 * Dispatches in process as admin and strips carriage returns so the page compares with the
	 * text blocks below.
	 */
	private static String get(String query) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RequestDispatcher.dispatch(new TsiServletRequest("feeds-admin", TractionUrlGenerator.getReadOnlyFormAction() + "?" + query,
				Engine.atoms.getUser("admin"), null), new TsiServletResponse(out));
		return out.toString(StandardCharsets.UTF_8).replace("\r", "");
	}

	@Test
	void theDaemonReadsTheFeedAndThePageShowsItWithItsPosts() {
		// The first acme item is marked as submitted as Sales1, so its line gains "(posted as
		// Sales1)" while the second item's line has none.
		FeedEntry_ deal = FeedProcessor.getFeedHandle("acme").getFeed().getEntries().get(0);
		FeedProcessor.getFeedStore(null).setSubmitted(deal, Engine.atoms.getEntryId("Sales1").getFqid());
		String page = get("sdl=feeds");
		assertTrue(page.contains("""
				<h2><a href="http://acme.example/">Acme news</a></h2><a href="http://acme.example/"><img border="0" src="http://acme.example/logo.png" width="88"  alt="Acme"></a>
				<ul>
				<li><a href="http://acme.example/1">Deal closed</a> (posted as Sales1)</li>
				<li><a href="http://acme.example/2">New office</a></li>
				</ul>
				"""), page);
	}

	@Test
	void aFileThatIsNoFeedShowsTheError() {
		// The bad feed shows an empty title link, the error paragraph and an empty list.
		String page = get("sdl=feeds");
		assertTrue(page.contains("""
				<h2><a href=""></a></h2>
				<p class="error">Sorry, but the response from the server was not a valid feed.</p>
				<ul>
				</ul>
				"""), page);
	}

	@Test
	void eachReadShowsTheImageTheFeedHasThen() throws Exception {
		// The shipped acme feed is the base for each new moved.xml.
		String acme = Files.readString(Path.of("data/feeds/acme.xml"));
		for (String logo : new String[] {"logo1.png", "logo2.png"}) {
			// Before each rewrite the page lacks the new logo, and after the daemon rereads
			// moved.xml it shows it, so the image is not kept from an earlier read.
			assertFalse(get("sdl=feeds").contains(logo), logo);
			Files.writeString(dir.resolve("moved.xml"), acme.replace("logo.png", logo));
			get("daemon=feeds");
			assertTrue(get("sdl=feeds").contains(logo), logo);
		}
	}
}
