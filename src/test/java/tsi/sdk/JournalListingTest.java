/*
 * Tests on the shipped journal, loaded once by JournalFixture: the main listing as a request gains
 * a sort order, range, authors, search and label; the other iterators and entry creators;
 * EntryMapping turning a date range into index bounds over the entries in date order; and set
 * operations on RawResultSet. Most tests narrow a request to Sales through its URL and widen its
 * focus range to ALL.
 */
package tsi.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tsi.sdk.JournalFixture.ctx;
import static tsi.sdk.JournalFixture.fqid;
import static tsi.sdk.JournalFixture.names;

import com.bralatix.sdk.Label;
import com.bralatix.sdk.TractionRuntimeException;
import com.bralatix.sdk.UsageQueryOption;
import com.bralatix.sdk.form.StandardDateRange;
import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.util.meter.Meter;

import core.traction.Engine;
import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;

import java.time.Instant;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.atom.TsiDbLabelName;
import tsi.daterange;

/** Entry listings and their creators, date ranges mapped to entries, and raw result set algebra, on the shipped journal. */
class JournalListingTest {
	/**
	 * A range of everything up to that day, which takes in every entry of the shipped journal.
	 */
	private static final StandardDateRange ALL = StandardDateRange.createSimpleAllInstance(day("2026-12-31"));

	@BeforeAll
	static void load() throws Exception {
		JournalFixture.load();
	}

	private static Date day(String d) {
		// Midnight UTC of the given day.
		return Date.from(Instant.parse(d + "T00:00:00Z"));
	}

	@Test
	void mainListingFallsThroughSearchMetaAndChron() {
		// Works on a copy, so the settings below leave the context's default request alone.
		JournalRequest_ jreq = ctx("/traction?proj=Sales").getDefaultJournalRequest().copy();
		jreq.setFocusRange(ALL);
		Journal_ journal = ctx("/").getJournal();
		// Newest first by default; sort order 1 turns it to oldest first.
		assertEquals(List.of("Sales3", "Sales2", "Sales1"), names(journal.getEntries(jreq)));
		jreq.setSortOrder(1);
		assertEquals(List.of("Sales1", "Sales2", "Sales3"), names(journal.getEntries(jreq)));
		jreq.setFocusRange(new StandardDateRange(day("2026-12-12"), 5));
		assertEquals(List.of("Sales2"), names(journal.getEntries(jreq)));
		jreq.setFocusRange(ALL);
		// Only Sales1 and Sales3 are alice's.
		jreq.setRequestedAuthors(Set.of(Engine.atoms.getUser("alice")));
		assertEquals(List.of("Sales1", "Sales3"), names(journal.getEntries(jreq)));
		jreq.setSearchActive(true);
		jreq.setSearch("acme");
		// With search active the results come from the search, and Sales2 shows up again although
		// the author filter had left it out.
		assertEquals(List.of("Sales2", "Sales3"), names(journal.getEntries(jreq)));
		JournalRequest_ labeled = ctx("/traction?label=todo").getDefaultJournalRequest().copy();
		labeled.setFocusRange(ALL);
		labeled.setSearchActive(true);
		assertEquals(List.of("Sales1"), names(journal.getEntries(labeled)));
		labeled.setSearchActive(false);
		assertEquals(List.of("Sales3", "Sales2", "Support1", "Sales1"), names(journal.getEntries(labeled)), "all active projects");
	}

	@Test
	void otherListingsAndCreators() {
		JournalRequest_ jreq = ctx("/traction?proj=Sales").getDefaultJournalRequest();
		jreq.setFocusRange(ALL);
		TsiDbEntryIterators its = Engine.journal.getJournalInfo().getEntryIterators();
		TsiDbLabelName customer = new TsiDbLabelName(Engine.atoms.getProject(1), "customer");
		LabelsQueryImpl<TsiDbLabelName> q = LabelsQueryImpl.createInstance(jreq.ctx, Label.Status.CURRENT, Set.of(customer), TsiDbLabelName.class, true);
		assertEquals(List.of("Sales2", "Sales1"), names(its.createLabeledEntryIterator(jreq, q)));
		// The labels-changed iterator gives the same entries for this query, and with a null query
		// it is empty.
		assertEquals(List.of("Sales2", "Sales1"), names(its.createLabelsChangedEntryIterator(jreq, q)));
		assertFalse(its.createLabelsChangedEntryIterator(jreq, null).hasNext());
		assertEquals(List.of("Sales2"), names(its.createUpdatedEntryIterator(jreq)));
		assertEquals(List.of("Sales1"), names(its.createActiveThreadsEntryIterator(jreq)));
		assertEquals(List.of("Support1", "Sales2"), names(its.createLabeledEntryIteratorForLabelUsage(jreq, customer,
				List.of(fqid("Support1"), fqid("Sales2"), fqid("Archive1")))), "any project, in list order, inactive ones left out");
		Journal_ journal = ctx("/").getJournal();
		ProjectLabelGroup sales = new ProjectLabelGroup(Engine.atoms.getProject(1), "tags");
		List<String> usage = new java.util.ArrayList<>();
		// Each usage is written as name plus count; INCLUDE_ZERO_ACTIVITY keeps done with its
		// count of 0.
		journal.getLabelUsage(sales, jreq, Set.of(UsageQueryOption.INCLUDE_ZERO_ACTIVITY)).forEachRemaining(u -> usage.add(u.getLabelName().getName() + u.getEntryCount()));
		assertEquals(List.of("todo1", "done0", "customer2"), usage);
		assertEquals(2, com.google.common.collect.Iterators.size(journal.getLabelActivity(sales, jreq, Set.of())));
		// Creating an entry from the id of Sales9 must throw TractionRuntimeException.
		assertThrows(TractionRuntimeException.class,
				() -> DefaultTsiDbEntryCreators.createInstance(Engine.journal.getJournalInfo()).getExactEntryCreator(jreq).apply(new SimplestEntryResult(fqid("Sales9"))));
	}

	@Test
	void dateRangesNarrowToMatchingEntries() throws Exception {
		JournalRequest_ jreq = ctx("/traction?proj=Sales,Support,Archive").getDefaultJournalRequest();
		// Of the three projects asked for, two are active; Archive is not.
		assertEquals(2, EntryMapping.getRequestedTsiDbProjects(jreq, ActiveStatusFilter.ACTIVE).size());
		EntryMapping m = EntryMapping.createDefaultInstance(jreq);
		daterange r = daterange.of(new StandardDateRange(day("2026-12-14"), 14));
		m.cvtDateRange(r);
		// stopind is one past the last index: 1 to 4 covers indices 1, 2 and 3, and index 1 is
		// Sales1.
		assertEquals(List.of(1, 4), List.of(r.startind, r.stopind), "Sales1 Support1 Sales2 (Archive1 before, Sales3 after)");
		assertEquals(fqid("Sales1"), m.cvtIndex2Fqmessid(1));
		assertEquals(Instant.parse("2026-12-10T14:30:00Z"), m.getEndDate(r).toInstant(), "Sales2's, the last in the range");
		// A filter that keeps only Support1 narrows the bounds to 2 and 3, a single entry.
		m.cvtDateRange(r, f -> f == fqid("Support1"), true);
		assertEquals(List.of(2, 3), List.of(r.startind, r.stopind));
		assertEquals(List.of(fqid("Support1")), com.google.common.collect.Lists.newArrayList(m.getFqidIterator(r, true, f -> true, Meter.tsiDbChronRequest)));
		// A filter that rejects everything leaves an upper bound of 0 results.
		m.cvtDateRange(r, f -> false, true);
		assertEquals(0, m.getResultsUpperSizeBound(r));
	}

	@Test
	void rawResultSetAlgebra() {
		// A mutable set, so it can change after the difference is taken.
		Set<Long> a = new HashSet<>(Set.of(1L, 2L));
		RawResultSet ra = new RawResultSet(a, "a");
		RawResultSet rb = new RawResultSet(Set.of(2L, 3L), null);
		assertEquals(Set.of(1L, 2L, 3L), ra.getUnionWith(rb).results);
		assertEquals(Set.of(2L), ra.getIntersectionWith(rb).results);
		RawResultSet diff = ra.getDifferenceFrom(rb);
		assertEquals(Set.of(1L), diff.results);
		assertEquals("(a \u2212 search results containment)", diff.asFqidPredicate().toString());
		// Each call returns the same predicate object.
		assertTrue(diff.asFqidPredicate() == diff.asFqidPredicate());
		a.add(4L);
		// diff.results held only 1, yet the predicate now accepts 4, which was added to a
		// afterwards.
		assertTrue(diff.asFqidPredicate().test(4L), "a live view");
		// An empty set intersected with anything is empty.
		assertTrue(new RawResultSet(Set.of(), "e").getIntersectionWith(ra).isEmpty());
	}
}
