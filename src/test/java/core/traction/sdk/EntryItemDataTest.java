/*
 * Boots a server on the shipped data and reads entry Sales2 through a request context, checking
 * its title, that the title item has id 0, and the content of item 1.
 */
package core.traction.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import core.traction.Engine;
import core.traction.server.Server;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import tsi.sdk.Context_;
import tsi.sdk.Entry_;
import tsi.sdk.JournalFixture;

/** The journal's entries serve their items as tsi.item through EntryItemData. */
class EntryItemDataTest {
	@Test
	void storedItemsComeThroughTheItemData() throws Exception {
		new Server().boot("conf", Path.of("data"));
		Context_ ctx = JournalFixture.ctx("/traction");
		Entry_ e = ctx.getJournal().getEntry(Engine.atoms.getEntryId("Sales2"), ctx.getDefaultJournalRequest());
		assertEquals("Win the Acme customer", e.getTitle());
		assertEquals(0, e.getTitleItem().getId(), "the title has id 0");
		assertEquals("Close the Acme deal before the new year.", e.getItemById(1).getContent());
	}
}
