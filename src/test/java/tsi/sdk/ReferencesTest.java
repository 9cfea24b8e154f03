/*
 * Checks reference sets and the iterators built over them: filtering by type mask, direction and
 * verb; comment threads; reclassification URLs; and page-name operations. Most tests read entries
 * of the shared fixture through entry. Tests that change a fixture message, by adding headers or
 * references, undo the change in finally so later tests see the fixture as loaded.
 */
package tsi.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tsi.sdk.JournalFixture.ctx;
import static tsi.sdk.JournalFixture.fqid;

import com.bralatix.sdk.NotQuiteImplementedException;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.RemovePageName;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.iter.ReferenceIterator;

import core.traction.Engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.view.XRefNameOp;
import tsi.view.XRefNameOp.XRefName;
import tsi.view.XRefNameRemove;
import tsi.view.XRefNameRename;

/** References by mask, direction and verb, comment threads, reclassifications, page names. */
class ReferencesTest {
	@BeforeAll
	static void load() throws Exception {
		JournalFixture.load();
	}

	/**
	 * Drains the iterator and records the traction id name that each reference reports, in
	 * iteration order.
	 */
	private static List<String> others(ReferenceIterator it) {
		List<String> ret = new ArrayList<>();
		while (it.hasNext()) {
			ret.add(it.next().getTractionId().getName());
		}
		return ret;
	}

	/**
	 * Each call builds a fresh root context and reads the entry through that context's default
	 * journal request.
	 */
	private static Entry_ entry(String name) throws Exception {
		return ctx("/").getJournal().getEntry(Engine.atoms.getEntryId(name), ctx("/").getDefaultJournalRequest());
	}

	@Test
	void referencesByMaskDirectionAndVerb() {
		ReferenceType comment = Engine.atoms.getStandardReferenceType("parent");
		ReferenceType email = Engine.atoms.getStandardReferenceType("email");
		ReferenceType relates = Engine.atoms.getReferenceType("relates");
		ItemReferenceSet_ set = new ItemReferenceSet_(1);
		assertFalse(set.hasReferences());
		var a = Engine.atoms.getEntryId("Sales1");
		set.addReference(new Reference_(relates, Engine.atoms.getEntryId("Sales2"), a, 1));
		set.addReference(new Reference_(comment, a, Engine.atoms.getEntryId("Sales3"), 2));
		set.addReference(new Reference_(email, Engine.atoms.getEntryId("Support1"), a, 1));
		set.addReference(new Reference_(relates, a, Engine.atoms.getEntryId("Support1"), 2));
		// Types are listed once each in order of first addition, so the second relates reference
		// adds nothing here.
		assertEquals(List.of(relates, comment, email), set.getTypes());
		assertEquals(List.of("Sales2", "Sales3", "Support1", "Support1"), others(set.getAllReferences()));
		// The comment type is 0x80 but its reference was added with direction 2. So only the email
		// reference, added with 1, passes.
		assertEquals(List.of("Support1"), others(set.getReferences(0x80 | 32, 1)));
		// Mask -1 admits every type, and direction 2 keeps only the two references added with 2.
		assertEquals(List.of("Sales3", "Support1"), others(set.getReferences(-1, 2)));
		// Direction 3 covers both 1 and 2, so both relates references match whichever way they
		// were added.
		assertEquals(List.of("Sales2", "Support1"), others(set.getReferences("relates", 3)));
		ReferenceIterator byVerb = set.getReferences("relates", 2);
		byVerb.next();
		// The copy starts from the iterator's current position, after the first relates reference,
		// not from the beginning.
		assertEquals(List.of("Support1"), others(byVerb.copy()));
		assertEquals(ReferenceIterator.EMPTY_REFERENCE_ITERATOR, new ItemReferenceSet_(2).getReferences("relates", 3));
		// Asking for comment references in both directions at once (3) throws rather than
		// returning an iterator.
		assertThrows(NotQuiteImplementedException.class, () -> set.getCommentReferences(3));
	}

	@Test
	void commentThreadKeepsAllowedVerbsOnly() throws Exception {
		Entry_ plan = entry("Sales1");
		// With no allowed verbs, only the comment reply Sales3 survives. Allowing relates keeps
		// Sales2 as well.
		assertEquals(List.of("Sales3"), others(CustomCommentReferences.createInstance(plan, plan.getReferences().getAllReferences(), Set.of()).build()));
		assertEquals(List.of("Sales2", "Sales3"), others(CustomCommentReferences.createInstance(plan, plan.getReferences().getAllReferences(), Set.of("relates")).build()));
		assertFalse(entry("Sales3").getOutgoingCommentReferences().hasNext(), "alice reads only 0x80 references as comments");
		// Once the plan has a Message-ID, a reply counts only if it answers that id, and Sales3
		// does not. The headers are cleared afterwards so other tests see none.
		plan.getMsg().headers.put("Message-ID", "<plan@x>");
		try {
			assertEquals(List.of(), others(CustomCommentReferences.createInstance(plan, plan.getReferences().getAllReferences(), Set.of()).build()),
					"a reply must answer the Message-ID");
		} finally {
			plan.getMsg().headers.clear();
		}
	}

	@Test
	void anEntryAnswersItsCommentThread() throws Exception {
		tsi.entry plan = entry("Sales1").getMsg(), reply = entry("Sales3").getMsg();
		// The finally block removes the last reference from both messages, so this one call is
		// expected to record the link on each side.
		reply.addReference(Engine.atoms.getStandardReferenceType("parent"), plan);
		try {
			// Direction 1 from the parent finds the reply, and direction 2 from the reply finds
			// the parent.
			assertEquals(List.of("Sales3"), others(entry("Sales1").getReferences().getCommentReferences(1)));
			assertEquals(List.of("Sales1"), others(entry("Sales3").getReferences().getCommentReferences(2)));
		} finally {
			plan.refs.removeLast();
			reply.refs.removeLast();
		}
	}

	@Test
	void reclassificationUrlLeavesOutTheCenter() throws Exception {
		Entry_ plan = entry("Sales1");
		ReclassificationIterator_ it = new ReclassificationIterator_(fqid("Sales2"), plan.getReferences().getAllReferences(), plan.getJournalRequest());
		// The URL lists the other ids of the plan's references joined by + in the rs parameter,
		// leaving out Sales2, the center.
		assertEquals("/traction?rs=Sales1+Sales3", it.getUrl(new TractionUrlGenerator(), plan.getTractionId()));
		assertEquals("Sales2", it.next().getTractionId().getName());
		assertTrue(it.copy().hasNext());
	}

	@Test
	void pageNameOperationsCanKeepCurrentNamesOnly() {
		List<XRefNameOp> ops = List.of(new XRefNameOp(new XRefName("Old", null)), new XRefNameRemove(new XRefName("Gone", null)),
				new XRefNameRename("Plan", new XRefName("Sales plan", "Sales plan")));
		// With true, the plain add operation for Old is skipped when iterating, though size still
		// counts all three operations.
		PageNameOperationIterator_ it = new PageNameOperationIterator_(ops, null, true);
		assertEquals(3, it.size());
		RemovePageName removed = it.nextRemovePageName();
		assertEquals("Gone", removed.getPageName());
		// A rename reports its new page name, not the old Plan.
		assertEquals("Sales plan", it.nextRenamePageName().getPageName());
		assertFalse(it.hasNext());
		// With false, the add operation for Old is returned first.
		assertEquals("Old", new PageNameOperationIterator_(ops, null, false).nextAddPageName().getPageName());
	}
}
