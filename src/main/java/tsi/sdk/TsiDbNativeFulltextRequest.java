/*
 * Implements a plain word search over the journal's entries. The search text is lowercased and
 * split into words once, at construction. getResults joins each entry's full-text item texts,
 * lowercases them, and keeps entries that are not erased and contain every word. Matching fqids go
 * into a result list through the base class's results helper.
 */
package tsi.sdk;

import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.iter.EntryResultIterator;
import core.traction.sdk.search.NativeFulltextQuery;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import tsi.admin.TsiDbJournalInfo;

/** The entries, not erased, whose items' full-text text contains every word of the request's search text. */
public final class TsiDbNativeFulltextRequest extends TsiDbEntriesRequest<SimplestEntryResult> {
	private final String[] words;

	private TsiDbNativeFulltextRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		super(info, jreq);
		// For example, " Foo  bar " becomes ["foo", "bar"]. The factory rejects blank searches, so
		// the array always holds at least one word.
		this.words = jreq.getSearch().toLowerCase(Locale.ROOT).trim().split("\\s+");
	}

	/** Null unless the request's search is active and has text. */
	public static TsiDbNativeFulltextRequest createInstanceForModifiedRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		return jreq.isSearchActive() && jreq.getSearch() != null && !jreq.getSearch().isBlank()
				? new TsiDbNativeFulltextRequest(info, jreq) : null;
	}

	@Override
	public EntryResultIterator<SimplestEntryResult> getResults() {
		// Built once per call and shared by every entry's items.
		NativeFulltextQuery query = new NativeFulltextQuery(getModifiedJournalRequest());
		return results(entries(e -> {
			// Item texts are joined with a newline, so a word cannot match across two items: texts
			// "ab" and "cd" do not match "abcd".
			String text = e.items.stream().map(i -> i.getTextForFulltext(e, query)).collect(Collectors.joining("\n")).toLowerCase(Locale.ROOT);
			// contains is a substring test, so the word "cat" also matches "concatenate".
			return !e.erased && Arrays.stream(this.words).allMatch(text::contains);
		}).map(e -> SimplestEntryResult.createInstance(e.id.getFqid())).toList(), 2);
	}

	@Override
	public String toString() {
		return super.toString() + " for " + Arrays.toString(this.words);
	}
}
