/*
 * Checks how RapidSelector_ parses text against the journal that JournalFixture loads once for the
 * class. The text covers entry ids, label names, reference types, navigation targets and leading
 * project names. Each test builds its selector and URLs through ctx, so the proj parameter of the
 * context URL decides which project a bare number or an unqualified label falls into.
 */
package tsi.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tsi.sdk.JournalFixture.ctx;

import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.UnrecognizedLabelException;

import core.traction.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.view.URLspec;

/** Rapid-selector parsing of good and bad input. */
class RapidSelectorTest {
	@BeforeAll
	static void load() throws Exception {
		JournalFixture.load();
	}

	@Test
	void entryIds() {
		RapidSelector_ rs = ctx("/traction?proj=Sales").getRapidSelector();
		// Each bare number takes the project of the id before it, so 2 becomes Sales2 and 3
		// becomes Support3.
		assertEquals(List.of("Sales1", "Sales2", "Support1", "Support3"),
				rs.parseTractionIds("Sales1, 2, Support1, 3").stream().map(TractionId::getName).toList(), "a bare number is in the project before it");
		// With proj=Sales, "2" resolves to Sales2. The variant that keeps duplicates returns both
		// copies, while parseTractionIds collapses them to one.
		assertEquals(2, rs.parseTractionIdsAllowDuplicates("2, Sales2").size());
		assertEquals(1, rs.parseTractionIds("2, Sales2").size());
		assertNull(rs.parseTractionId("Nowhere2"));
		// An empty URLspec gives no current project, so a lone number cannot be placed and nothing
		// is returned.
		assertTrue(RapidSelector_.parseTractionIdsFromRsProjectEntryIdList(new URLspec(), "2").isEmpty(), "no project to number it in");
		// The id is picked out of free text and the trailing word is ignored.
		assertEquals(List.of("Sales2"), rs.extractTractionIds("Sales2 todo", ctx("/traction?proj=Sales").getUrl()).stream().map(TractionId::getName).toList());
	}

	@Test
	void labelsAndReferenceTypes() throws Exception {
		RapidSelector_ rs = ctx("/").getRapidSelector();
		Project sales = Engine.atoms.getProject(1);
		assertTrue(rs.parseLabelName("todo", sales).isValid());
		assertFalse(rs.parseLabelName("urgent", sales).isValid());
		assertEquals(List.of("Support:urgent", "Sales:todo"),
				rs.parseLabelNames("Support:urgent todo nosuch", sales).stream().map(LabelName::getRapidSelectorFormat).toList());
		// An unknown project prefix, or a prefix with an empty label name, throws instead of
		// returning null.
		assertThrows(UnrecognizedLabelException.class, () -> rs.parseLabelName("Nope:todo", null));
		assertThrows(UnrecognizedLabelException.class, () -> rs.parseLabelName("Sales:", null));
		// Without a project, done matches in two projects. parseLabelNames gives up, while
		// findLabelNames returns both matches.
		assertTrue(rs.parseLabelNames("done", null).isEmpty(), "ambiguous without a project");
		assertEquals(2, RapidSelector_.findLabelNames(new URLspec(), "done", null).size());
		assertEquals(0x80, rs.parseReferenceType("parent", null).getType());
		List<String> types = new ArrayList<>();
		ctx("/traction?reftype=relates,replies").getUrl().getReferenceTypes().forEach(t -> types.add(t.getActiveName()));
		assertEquals(List.of("relates to", "replies to"), types, "a relationship holds in every project, named with none");
		assertEquals("relates to", rs.parseReferenceType("Sales:response:relates", sales).getActiveName());
		assertNull(rs.parseReferenceType("Sales:todo", sales));
	}

	@Test
	void navigationAndProjects() {
		RapidSelector_ rs = ctx("/").getRapidSelector();
		var url = ctx("/traction?proj=Support").getUrl();
		// Navigating from a Support context to Sales2 switches proj to Sales and sets target.
		assertEquals("/traction?proj=Sales&target=Sales2", rs.processNavigation(url, "Sales2").toString());
		assertNull(rs.processNavigation(ctx("/").getUrl(), "done"), "ambiguous");
		List<String> projects = new ArrayList<>();
		// The leading project name is removed from the text and collected into the list, and the
		// rest is returned.
		assertEquals("todo", rs.extractProjects(url, "Sales todo", projects));
		assertEquals(List.of("Sales"), projects);
	}
}
