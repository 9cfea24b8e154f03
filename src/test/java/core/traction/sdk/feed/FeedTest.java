package core.traction.sdk.feed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.traction.Engine;
import core.traction.server.Server;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job G5-J5: an RSS feed read from a file URL and parsed with informa. */
class FeedTest {
	static final String RSS = """
			<?xml version="1.0" encoding="UTF-8"?>
			<rss version="2.0"><channel><title>Acme news</title><link>http://acme.example/</link>
			<description>News</description>
			<image><url>http://acme.example/logo.png</url><title>Acme</title><link>http://acme.example/</link><width>88</width></image>
			<item><title>Deal closed</title><link>http://acme.example/1</link><guid>acme-1</guid></item>
			<item><title>New office</title><link>http://acme.example/2</link><guid>acme-2</guid></item>
			</channel></rss>
			""";

	@BeforeAll
	static void boot() throws Exception {
		new Server().boot("conf", Path.of("data"));
	}

	static FeedHandle read(Path file, String xml) throws Exception {
		Files.writeString(file, xml);
		FeedHandle h = new FeedHandle(new FeedSettings_("acme", file.toUri().toString(), null));
		FeedProcessor.update(h);
		return h;
	}

	@Test
	void readsTheFeedAndKnowsWhichItemsWerePosted(@TempDir Path dir) throws Exception {
		Feed_ feed = read(dir.resolve("acme.xml"), RSS).getFeed();
		assertEquals("Acme news", feed.getTitle());
		assertEquals("http://acme.example/", feed.getLink());
		assertEquals(dir.resolve("acme.xml").toUri().toString(), feed.getUrl(), "the server itself sees the URL");
		assertEquals("<a href=\"http://acme.example/\"><img border=\"0\" src=\"http://acme.example/logo.png\" width=\"88\"  alt=\"Acme\"></a>",
				feed.getImage().getHTML());
		assertEquals(2, feed.getEntries().size());
		FeedEntry_ deal = feed.getEntries().get(0);
		assertFalse(deal.wasSubmitted());
		FeedProcessor.getFeedStore(null).setSubmitted(deal, Engine.atoms.getEntryId("Sales1").getFqid());
		assertTrue(feed.getEntries().get(0).wasSubmitted());
		assertEquals("Sales1", feed.getEntries().get(0).getPost().getName());
		assertNull(feed.getEntries().get(1).getPost());
	}

	@Test
	void aResponseThatIsNoFeedIsAnError(@TempDir Path dir) throws Exception {
		Feed_ feed = read(dir.resolve("bad.xml"), "<html>not a feed").getFeed();
		assertTrue(feed.getEntries().isEmpty());
		assertEquals("Sorry, but the response from the server was not a valid feed.", feed.getLastError());
		assertFalse(feed.hasImage());
	}
}
