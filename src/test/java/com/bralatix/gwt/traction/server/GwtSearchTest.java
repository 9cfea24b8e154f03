/*
 * Loads the engine, the journal fixture and the configuration once into static state, then drives
 * FindEntries, FindGoals and the journal's own search against that shared journal. ids reduces
 * results to "id:score" strings, so each assertion checks which entries match, their scores and
 * their order. The erasure test changes shared entries and resets the flags in finally, so the
 * other tests still see those entries live.
 */
package com.bralatix.gwt.traction.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.gwt.traction.client.EntryDetails;
import com.bralatix.gwt.traction.client.Goal;
import com.bralatix.gwt.traction.client.ViewContent;
import com.bralatix.gwt.traction.client.rpc.query.AbstractAtomQueryParameters;
import com.bralatix.gwt.traction.client.rpc.query.AtomQueryOptions;
import com.bralatix.gwt.traction.client.rpc.query.EntryQueryParameters;
import com.bralatix.gwt.traction.client.rpc.query.GoalQueryParameters;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.search.unified.UnifiedSearchQuery;

import core.traction.Engine;
import core.traction.Traction;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Lists;

import tsi.config.ConfigurationManager;
import tsi.sdk.Context_;
import tsi.sdk.JournalFixture;
import tsi.sdk.JournalRequest_;

/** Entry and goal search on the shipped conf/ and data/, as alice. */
class GwtSearchTest {
	private static Context ctx;

	@BeforeAll
	static void load() throws Exception {
		// The fixture journal is loaded before the configuration is built from conf, and ctx,
		// bound to /traction, serves every test.
		Engine.config = null;
		Engine.traction = new Traction(Traction.Type.NORMAL);
		JournalFixture.load();
		ConfigurationManager.createInstance("conf");
		ctx = JournalFixture.ctx("/traction");
	}

	private static List<String> ids(List<? extends EntryDetails> details) {
		// Scores are cut to int, so "Sales1:2" means Sales1 scored 2.
		return details.stream().map(d -> d.id + ":" + (int) d.score).toList();
	}

	@Test
	void entriesByScoreWithFilters() {
		EntryQueryParameters p = new EntryQueryParameters();
		p.text = "plan";
		// Ordered by score: Sales1 with 2 ahead of Sales3 with 1.
		assertEquals(List.of("Sales1:2", "Sales3:1"), ids(Lists.newArrayList(FindEntries.get(ctx, p).allMatches())));
		p.authors.add(1);
		assertEquals(List.of(), ids(Lists.newArrayList(FindEntries.get(ctx, p).allMatches())), "admin wrote no plan");
		p.authors.clear();
		p.text = "acme";
		p.projects.add("Support");
		assertEquals(List.of(), ids(Lists.newArrayList(FindEntries.get(ctx, p).allMatches())));
		p.projects.clear();
		p.options.maxResults = 1;
		// With maxResults 1 only the best acme match is kept.
		assertEquals(List.of("Sales2:2"), ids(Lists.newArrayList(FindEntries.get(ctx, p).allMatches())));
	}

	@Test
	void namedEntriesMergeByScore() {
		EntryQueryParameters p = new EntryQueryParameters();
		p.text = "open tickets";
		p.props.source2props.put("entries", Map.of());
		// Both sources get empty property maps, so their per-source query properties come from
		// FindEntries itself, as the assertions below show.
		p.props.source2props.put("entries_named", Map.of());
		FindEntries find = FindEntries.get(ctx, p);
		assertEquals(List.of("Support1:2"), ids(Lists.newArrayList(find.allMatches())), "the named copy, its name matching its title, is left out");
		UnifiedSearchQuery q = find.getQuery();
		assertEquals("true", q.getProperty("entries_named_omit_names_matching_title"));
		assertTrue(q.getPropertyNames().contains("entries_filter_author_type"));
		// "any", not "include", so the author clause in EntriesSearchSource.passes doesn't
		// restrict this source.
		assertEquals("any", q.getProperty("entries_filter_author_type"));
		p.text = "sales plan";
		// Sales1 appears once per source with that source's own score, and the merged list is
		// ordered by score across both sources.
		assertEquals(List.of("Sales1:3", "Sales3:2", "Sales1:2"), ids(Lists.newArrayList(FindEntries.get(ctx, p).allMatches())));
	}

	@Test
	void goalsLeaveOutCompletedUnlessAsked() {
		GoalQueryParameters p = new GoalQueryParameters();
		// Without include_closed, the completed Support1 goal is left out.
		assertEquals(List.of("Sales2:1"), ids(Lists.newArrayList(FindGoals.get(ctx, p).allMatches())));
		p.props.source2props.put("goals", Map.of("include_closed", "true"));
		List<Goal> goals = Lists.newArrayList(FindGoals.get(ctx, p).allMatches());
		assertEquals(List.of("Sales2:1", "Support1:1"), ids(goals));
		assertTrue(goals.get(1).completed);
	}

	@Test
	void erasedEntriesAreFoundNowhere() {
		tsi.entry reply = Engine.journal.getEntry(JournalFixture.fqid("Sales3")), goal = Engine.journal.getEntry(JournalFixture.fqid("Sales2"));
		reply.erased = goal.erased = true;
		try {
			EntryQueryParameters p = new EntryQueryParameters();
			p.text = "call acme first";
			assertEquals(List.of(), ids(Lists.newArrayList(FindEntries.get(ctx, p).allMatches())));
			assertEquals(List.of(), ids(Lists.newArrayList(FindGoals.get(ctx, new GoalQueryParameters()).allMatches())));
			// Works on a copy, so the context's default request stays unchanged for other tests.
			JournalRequest_ jreq = ((Context_) ctx).getDefaultJournalRequest().copy();
			jreq.setSearchActive(true);
			jreq.setSearch("acme");
			assertEquals(List.of(), JournalFixture.names(ctx.getJournal().getEntries(jreq)));
			Engine.journal.getEntry(JournalFixture.fqid("Sales1")).getEntryProperties().putProperty("summary", "Acme");
			assertEquals(List.of("Sales1"), JournalFixture.names(ctx.getJournal().getEntries(jreq)), "the title's full-text text has the entry's properties");
		} finally {
			reply.erased = goal.erased = false;
		}
	}

	/**
	 * A concrete subclass, so the generic abstract parameter type can be instantiated for the
	 * adapter.
	 */
	static final class Params extends AbstractAtomQueryParameters<ViewContent, AtomQueryOptions<ViewContent>> {
	}

	@Test
	void atomQueryAdapter() {
		Params p = new Params();
		p.text = "sal";
		p.options = new AtomQueryOptions<>();
		GetProperty props = new GetProperty() {
			@Override
			public String getProperty(String name) {
				return name.equals("projects_filter_proj_include_inactive") ? "true" : null;
			}

			@Override
			public Set<String> getPropertyNames() {
				return Set.of("projects_filter_proj_include_inactive");
			}
		};
		var q = new AtomQueryParametersToUnifiedSearchQueryAdapter<>(ctx, p, search().getEntriesSearchSource(), props);
		assertEquals("sal", q.getSearchText());
		// maxResults was never set on the fresh options, yet the adapter reports 20.
		assertEquals(20, q.getMaxResults());
		assertEquals("true", q.getProperty("projects_filter_proj_include_inactive"));
		assertTrue(q.toString().endsWith("inactive? no"));
	}

	private static com.bralatix.sdk.config.SearchFactory search() {
		// Reaches the entries search source through the server configuration's search factory.
		return com.bralatix.sdk.config.ServerConfiguration.getInstance().getSearchFactory();
	}
}
