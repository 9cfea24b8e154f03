package core.traction.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import core.traction.Engine;
import core.traction.server.Server;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import tsi.item;
import tsi.sdk.Context_;
import tsi.sdk.Entry_;
import tsi.sdk.JournalFixture;

/** Job G5-J3: the journal's entries serve their items as tsi.item through EntryItemData. */
class EntryItemDataTest {
	@Test
	void storedItemsComeThroughTheItemData() throws Exception {
		new Server().boot("conf", Path.of("data"));
		Context_ ctx = JournalFixture.ctx("/traction");
		Entry_ e = ctx.getJournal().getEntry(Engine.atoms.getEntryId("Sales2"), ctx.getDefaultJournalRequest());
		EntryItemData<item> data = e.itemData();
		assertEquals(2, data.getItemCount());
		item lead = data.getDbItemByNumber(2);
		assertEquals("Close the Acme deal before the new year.", data.getText(lead));
		assertSame(lead, data.getDbItemById(1));
		assertSame(e, data.getEntry());
		assertEquals("Win the Acme customer", e.getTitle());
		assertEquals(0, e.getTitleItem().getId(), "the title has id 0");
		assertEquals(data.getText(lead), e.getItemById(1).getContent());
		assertNull(data.getDbItemById(2));
		assertNull(e.getItemByNumber(3));
	}
}
