/*
 * Each find call lowercases the search text, splits it into words and walks a snapshot of the
 * journal's entries. passes applies this source's configuration and the query's per-source
 * properties, text picks the lowercased text to search, and count adds up each word's occurrences.
 * Entries that pass and score above zero become results bound to the context's default journal
 * request. The fields are fixed at construction and the query is read anew on each call, so one
 * source serves many queries with different filters.
 */
package tsi.search;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.search.unified.ListScoredResultIterator;
import com.bralatix.sdk.search.unified.ScoredResultIterator;
import com.bralatix.sdk.search.unified.UnifiedSearchQuery;
import com.bralatix.sdk.search.unified.UnifiedSearchResult;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;

import core.traction.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import tsi.entry;
import tsi.sdk.Context_;
import tsi.sdk.Entry_;
import tsi.sdk.JournalRequest_;

/**
 * Searches the journal's entries. Configured by "match" (title, the default body, i.e. all items, or
 * name, the page name), "customtype" (only entries of that type) and "completedlabel" (the label
 * that completes an entry). It reads the query properties NAME_filter_proj, _filter_index_types,
 * _filter_author_type, _filter_author_ids, _scope, _filter_completion_status and
 * _omit_names_matching_title. Each word of the search text must occur; an entry scores the number
 * of occurrences. Results come best first, then newest first.
 */
public final class EntriesSearchSource extends UnifiedSearchSource<Entry> {
	private final String match;
	private final String customType;
	private final String completedLabel;

	public EntriesSearchSource(Configuration config) {
		super(config);
		// An absent match falls back to body, so text searches every item unless the configuration
		// says otherwise.
		this.match = config.getProperty("match") == null ? "body" : config.getProperty("match");
		this.customType = config.getProperty("customtype");
		this.completedLabel = config.getProperty("completedlabel");
	}

	/** Whether the entry carries this source's completed label. */
	public boolean isCompleted(entry e) {
		// With no completedlabel configured no entry counts as completed, so the completion clause
		// in passes never excludes anything.
		return this.completedLabel != null && e.getLabelNames().stream().anyMatch(l -> l.getName().equals(this.completedLabel));
	}

	private Set<String> list(UnifiedSearchQuery query, String prop) {
		String spec = query.getProperty(getName() + "_" + prop);
		// A missing or blank property gives an empty set, which passes reads as no restriction;
		// "Sales, Support" gives {Sales, Support}.
		return spec == null || spec.isBlank() ? Set.of() : Arrays.stream(spec.split(",")).map(String::trim).collect(Collectors.toSet());
	}

	private boolean passes(entry e, UnifiedSearchQuery query) {
		Set<String> projects = list(query, "filter_proj");
		Set<String> types = list(query, "filter_index_types");
		Set<String> authors = list(query, "filter_author_ids");
		// Every clause must hold. The author clause applies only when _filter_author_type is
		// exactly "include", and then an empty id list rejects every entry. Completed entries pass
		// only when _filter_completion_status is "true". The name clause follows the configured
		// match, not the query's _scope.
		return !e.erased && Engine.atoms.getProject(e.id.getProjectId()).isActive() && (this.customType == null || this.customType.equals(e.customType))
				&& (projects.isEmpty() || projects.contains(Engine.atoms.getProject(e.id.getProjectId()).getName()))
				&& (types.isEmpty() || types.contains(e.customType))
				&& (!"include".equals(query.getProperty(getName() + "_filter_author_type")) || authors.contains(Integer.toString(e.author)))
				&& (!isCompleted(e) || "true".equals(query.getProperty(getName() + "_filter_completion_status")))
				&& (!"name".equals(this.match) || e.name != null && !("true".equals(query.getProperty(getName() + "_omit_names_matching_title"))
						&& e.name.equalsIgnoreCase(e.texts().get(0))));
	}

	private String text(entry e, UnifiedSearchQuery query) {
		String scope = query.getProperty(getName() + "_scope");
		// The query's _scope overrides the configured match; any value but name or title searches
		// all items joined by newlines. The root-locale lowercasing pairs with the lowercased
		// query words, so matching ignores case.
		String m = scope != null ? scope : this.match;
		return (m.equals("name") ? e.name : m.equals("title") ? e.texts().get(0) : String.join("\n", e.texts())).toLowerCase(Locale.ROOT);
	}

	private static int count(String text, String word) {
		int n = 0;
		// The search resumes after each match, so occurrences don't overlap: "aa" in "aaaa" counts
		// 2, not 3. word must be non-empty, which find's whitespace split of trimmed text ensures.
		for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
			n++;
		}
		return n;
	}

	@Override
	public ScoredResultIterator<UnifiedSearchResult<Entry>> find(UnifiedSearchQuery query) {
		String q = query.getSearchText() == null ? "" : query.getSearchText().toLowerCase(Locale.ROOT).trim();
		// Null or blank text gives no words, so every entry that passes scores 1.
		List<String> words = q.isEmpty() ? List.of() : List.of(q.split("\\s+"));
		JournalRequest_ jreq = ((Context_) query.getContext()).getDefaultJournalRequest();
		List<UnifiedSearchResult<Entry>> ret = new ArrayList<>();
		for (entry e : Engine.journal.getEntries()) {
			if (passes(e, query)) {
				String text = text(e, query);
				int score = words.isEmpty() ? 1 : 0;
				for (String w : words) {
					int n = count(text, w);
					// Counts add up across words, but any word with no occurrence zeroes the score
					// and ends the loop: words [sales, plan] against one "sales" and two "plan"
					// score 3; with no "sales", 0.
					score = n == 0 ? 0 : score + n;
					if (n == 0) {
						break;
					}
				}
				if (score > 0) {
					ret.add(new UnifiedSearchResult<>(Entry_.forNormal(Engine.journal.getJournalInfo(), e.id.getFqid(), e, jreq), score));
				}
			}
		}
		// The negated keys put the highest score first and, among equal scores, the newest date
		// first.
		ret.sort(Comparator.comparingDouble((UnifiedSearchResult<Entry> r) -> -r.getScore()).thenComparing(r -> -r.getObject().getDate().getTime()));
		return new ListScoredResultIterator<>(ret);
	}
}
