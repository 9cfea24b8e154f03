/*
 * Covers a user's id collections, built in memory, saved through the user's collection set and
 * read back by title. The tests check that insertion order is kept and duplicates are refused. A
 * copy saved under a new title replaces the collection it came from and becomes the current one.
 * An untitled collection can be found with a null title, and sorting keeps ids that compare equal
 * in their existing order.
 */
package core.traction.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.CIdCollection;
import com.bralatix.sdk.TractionId;

import core.traction.Engine;
import core.traction.journal.atom.User_;
import core.traction.server.Server;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.sdk.Context_;
import tsi.sdk.JournalFixture;

/** A user's id collections, saved with and loaded from the user's data. */
class IdCollectionTest {
	@BeforeAll
	static void boot() throws Exception {
		new Server().boot("conf", Path.of("data"));
	}

	/**
	 * Looks an entry up by its name, such as Sales2, in the atoms that boot loaded.
	 */
	static TractionId id(String name) {
		return Engine.atoms.getEntryId(name);
	}

	static List<String> names(CIdCollection c) {
		return c.getTractionIds().stream().map(TractionId::getName).toList();
	}

	@Test
	void savedCollectionsKeepTheirOrderWithoutDuplicates() {
		User_ alice = Engine.atoms.getUser("alice");
		Context_ ctx = JournalFixture.ctx("/traction");
		IdCollection_ c = new IdCollection_();
		c.setTitle("Reading");
		// addTractionId returns true when the id is new and false when it is already held.
		assertTrue(c.addTractionId(id("Sales2")));
		assertTrue(c.addTractionId(id("Sales1")));
		assertFalse(c.addTractionId(id("Sales2")), "an id is held once");
		((IdCollectionSet_) alice.getIdCollections(ctx)).save(c);
		// Read back by title, the ids keep the order they were added in: Sales2 first, then
		// Sales1.
		IdCollection_ back = (IdCollection_) alice.getIdCollections(ctx).getCollection("Reading");
		assertEquals(List.of("Sales2", "Sales1"), names(back));
		// The modifiable copy is renamed and loses Sales2 before it is saved.
		IdCollection_ renamed = (IdCollection_) back.getModifiableVersion();
		renamed.setTitle("Read");
		renamed.removeTractionId(id("Sales2"));
		((IdCollectionSet_) alice.getIdCollections(ctx)).save(renamed);
		assertNull(alice.getIdCollections(ctx).getCollection("Reading"), "a renamed copy replaces its original");
		// After the renamed copy is saved, it becomes the current collection.
		assertEquals(List.of("Sales1"), names(alice.getIdCollections(ctx).getCurrent()));
	}

	@Test
	void anUntitledCollectionIsLoadedWithItsIds() {
		User_ admin = Engine.atoms.getUser("admin");
		Context_ ctx = JournalFixture.ctx("/traction");
		IdCollection_ c = new IdCollection_();
		// The collection is given no title, so it is later found by a null title.
		c.addTractionId(id("Support1"));
		((IdCollectionSet_) admin.getIdCollections(ctx)).save(c);
		assertEquals(List.of("Support1"), names(admin.getIdCollections(ctx).getCollection(null)));
	}

	@Test
	void sortingByProjectKeepsIdsThatCompareEqual() {
		IdCollection_ c = new IdCollection_();
		c.setTractionIds(List.of(id("Sales2"), id("Support1"), id("Sales1")));
		// Sales sorts before Support, and Sales2 stays ahead of Sales1 because the sort keeps
		// equal ids in place.
		c.sort(Comparator.comparing((TractionId i) -> i.getProject().getName()));
		assertEquals(List.of("Sales2", "Sales1", "Support1"), names(c));
	}
}
