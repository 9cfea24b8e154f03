/*
 * Builds items from token lists by hand and renders them against the shipped journal's entry
 * Sales1. It checks text, leading headings, emptiness, the title item's labels and the title
 * fallbacks. boot starts the Server and loads the journal once, and every test shares the static
 * sales1, so tests that change its labels, properties or project interpreter restore them before
 * returning.
 */
package tsi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.view.Heading;

import core.traction.Engine;
import core.traction.server.Server;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.render.ItemToken;
import tsi.render.tokenMarker;
import tsi.render.tokenTag;
import tsi.render.tokenText;
import tsi.sdk.Entry_;
import tsi.sdk.JournalRequest_;

/** An entry's items rendered, checked for content and headings, on the shipped journal. */
class ItemTest {
	static Entry_ sales1;

	@BeforeAll
	static void boot() throws Exception {
		new Server().boot("conf", Path.of("data"));
		Engine.journal = tsiDb.load(Path.of("data"), Engine.atoms);
		sales1 = entry("Sales1");
	}

	static Entry_ entry(String name) {
		// An Entry_ pairs the stored entry with a default journal request from the fixture
		// context; both are located by the name's fqid.
		JournalRequest_ jreq = tsi.sdk.JournalFixture.ctx("/traction").getDefaultJournalRequest();
		return Entry_.forNormal(Engine.journal.getJournalInfo(), Engine.atoms.getEntryId(name).getFqid(),
				Engine.journal.getEntry(Engine.atoms.getEntryId(name).getFqid()), jreq);
	}

	static item item(int id, ItemToken... tokens) {
		item it = new item();
		// itemId is a short, so id is narrowed; item 0 is the title item, which gets no heading
		// and the title fallbacks.
		it.itemId = (short) id;
		it.tokens.addAll(java.util.List.of(tokens));
		return it;
	}

	@Test
	void rendersTokensAndFindsTheLeadingHeading() {
		item it = item(1, new tokenMarker(), new tokenTag("<H2>"), new tokenText("Plan"), new tokenTag("</h2>"), new tokenText(" more"));
		assertEquals("<H2>Plan</h2> more", it.getText(sales1));
		// <H2> and </h2> pair up despite their case. Level 2 lies within 1 to 3 and is found, but
		// not within 3 to 6.
		assertEquals(new Heading(1, 2, 1, "Plan"), it.getHeading(sales1, 1, 3));
		assertNull(it.getHeading(sales1, 3, 6), "a level outside the range is no heading");
		assertNull(item(1, new tokenText("x"), new tokenTag("<H2>")).getHeading(sales1, 1, 6), "text before the tag");
		assertNull(item(0, new tokenTag("<H2>")).getHeading(sales1, 1, 6), "the title has no heading");
	}

	@Test
	void emptinessLooksForVisibleContent() {
		item blank = item(1, new tokenMarker(), new tokenText("  "));
		assertTrue(blank.isEmpty(sales1, sales1.jreq()));
		assertFalse(blank.hasContentTokens(), "markers and blank text are no content");
		assertTrue(item(1, new tokenTag("<p>")).isEmpty(sales1, sales1.jreq()), "a tag shows nothing");
		item text = item(1, new tokenText("hello"));
		assertFalse(text.isEmpty(sales1, sales1.jreq()));
		assertTrue(text.hasContentTokens());
	}

	@Test
	void anEntrysLabelsAreItsTitleItemsLabelIds() {
		item title = sales1.getMsg().items.get(0);
		assertEquals("[Sales:todo, Sales:customer]", title.getLabelIds().stream().map(Engine.atoms::getLabelName).toList().toString());
		int done = Engine.atoms.getLabelId(sales1.getProject(), "done");
		title.addCat(done);
		assertEquals("[Sales:todo, Sales:customer, Sales:done]", com.google.common.collect.ImmutableList.copyOf(sales1.getAllLabels().getNormal()).toString());
		// Removing done again restores the shared entry for the other tests.
		title.remCat(done);
	}

	@Test
	void titleFallsBackForBlankErasedAndFormerlyNamedEntries() {
		entry msg = sales1.getMsg();
		assertEquals("Untitled", item(0, new tokenText(" ")).getText(sales1));
		// The "Formerly named" prefix needs both was_named on the entry and a project interpreter
		// with namedarticles. The old interpreter is kept so it can be put back.
		msg.properties.putProperty("was_named", "true");
		Properties p = new Properties();
		p.setProperty("namedarticles", "true");
		var before = msg.getProject().getProjectDataInterpreter();
		msg.getProject().setProjectDataInterpreter(new core.traction.journal.atom.data.ProjectDataInterpreter(p));
		assertEquals("Formerly named Plan", item(0, new tokenText("Plan")).getText(sales1));
		msg.properties.putProperty("was_named", "false");
		msg.getProject().setProjectDataInterpreter(before);
		// An excised entry's title shows as Erased entry whatever its text; resetting the flag
		// keeps sales1 usable by other tests.
		msg.excised = true;
		assertEquals("Erased entry", item(0, new tokenText("Plan")).getText(sales1));
		msg.excised = false;
	}
}
