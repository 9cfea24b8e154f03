/*
 * Boots the server on conf and the shipped data once, loads the journal and wraps entry Sales2 as
 * alice sees it. link() builds a wiki-link token for project:page, and render() puts it as the
 * only token of a new item and returns that item's text for Sales2. The tests check the HTML of
 * found, missing and unreadable pages, the token view of a link, and how an entry's item text is
 * split into text and links.
 */
package tsi.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bralatix.sdk.token.WikiLinkToken;

import core.traction.Engine;
import core.traction.server.Server;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.item;
import tsi.tsiDb;
import tsi.sdk.Entry_;
import tsi.sdk.JournalFixture;

/** Wiki links in an item, seen by alice, on the shipped journal. */
class TokenWikiLinkTest {
	/**
	 * Set once in boot and read by every test.
	 */
	static Entry_ sales2;

	@BeforeAll
	static void boot() throws Exception {
		new Server().boot("conf", Path.of("data"));
		Engine.journal = tsiDb.load(Path.of("data"), Engine.atoms);
		long fqid = Engine.atoms.getEntryId("Sales2").getFqid();
		sales2 = Entry_.forNormal(Engine.journal.getJournalInfo(), fqid, Engine.journal.getEntry(fqid),
				JournalFixture.ctx("/traction").getDefaultJournalRequest());
	}

	static tokenWikiLink link(String project, String page, Map<String, String> props) {
		// The link text is "project:page", and the project id, looked up by name, is narrowed to
		// short.
		return new tokenWikiLink(project + ":" + page, page, false, (short) Engine.atoms.getProjectFromIdOrName(project).getId(), 0, false, props);
	}

	static String render(tokenWikiLink link) {
		item it = new item();
		it.itemId = 1;
		it.tokens.add(link);
		return it.getText(sales2);
	}

	@Test
	void linksToThePageOrToANewPage() {
		// The link shows the page's stored title, not the lower-case text typed. A missing page
		// gets the class newwikilink and a URL with "+" for spaces, and the label property
		// replaces the text, encoding "&".
		assertEquals("<a href=\"/traction?rs=Sales1\" class=\"wikilink\">Quarterly sales plan</a>",
				render(link("Sales", "quarterly sales plan", Map.of())));
		assertEquals("<a href=\"/traction?rs=No+such+page\" class=\"newwikilink\">Plan &amp; more</a>",
				render(link("Sales", "No such page", Map.of("label", "Plan & more"))));
		TsiDbItemRenderer rend = sales2.getMsg().getOrSetRenderer(sales2.jreq());
		WikiLinkToken t = (WikiLinkToken) link("Sales", "quarterly sales plan", Map.of()).asToken(rend);
		assertEquals("false", t.getProperty("projectImplied"));
		// Unlike the rendered link, the token's selector form uses the project name and the page's
		// current title.
		assertEquals("[[Sales:Quarterly sales plan]]", t.getRapidSelectorFormatNoText(rend), "the page's current name");
	}

	@Test
	void aPageOfAProjectTheUserCannotSeeHasNoUrl() {
		// alice cannot read Archive: the token has no URL and keeps the class wikilink, and the
		// item renders the plain title without an anchor.
		WikiLinkToken t = (WikiLinkToken) link("Archive", "old sales plan", Map.of()).asToken(sales2.getMsg().getOrSetRenderer(sales2.jreq()));
		assertNull(t.getURL());
		assertEquals("wikilink", t.getClassName());
		assertEquals("Old sales plan", render(link("Archive", "old sales plan", Map.of())));
	}

	@Test
	void anItemsTextIsSplitIntoTextAndWikiLinks() {
		// The entry's second item holds the body; one link names its project and the other, [[No
		// such page]], names none, yet both render as in the token tests.
		tsi.entry post = new tsi.entry(sales2.getMsg().id, 1, 0, 1, List.of("Links", "See [[Sales:Quarterly sales plan]] and [[No such page]]"));
		assertEquals("See <a href=\"/traction?rs=Sales1\" class=\"wikilink\">Quarterly sales plan</a> and "
				+ "<a href=\"/traction?rs=No+such+page\" class=\"newwikilink\">No such page</a>", post.items.get(1).getText(post, sales2.jreq()));
	}
}
