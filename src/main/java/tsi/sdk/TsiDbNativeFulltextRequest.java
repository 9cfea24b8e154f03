package tsi.sdk;

import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.iter.EntryResultIterator;

import java.util.Arrays;
import java.util.Locale;

import tsi.admin.TsiDbJournalInfo;

/** The entries whose items contain every word of the request's search text. */
public final class TsiDbNativeFulltextRequest extends TsiDbEntriesRequest<SimplestEntryResult> {
	private final String[] words;

	private TsiDbNativeFulltextRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		super(info, jreq);
		this.words = jreq.getSearch().toLowerCase(Locale.ROOT).trim().split("\\s+");
	}

	/** Null unless the request's search is active and has text. */
	public static TsiDbNativeFulltextRequest createInstanceForModifiedRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		return jreq.isSearchActive() && jreq.getSearch() != null && !jreq.getSearch().isBlank()
				? new TsiDbNativeFulltextRequest(info, jreq) : null;
	}

	@Override
	public EntryResultIterator<SimplestEntryResult> getResults() {
		return results(entries(e -> {
			String text = String.join("\n", e.texts()).toLowerCase(Locale.ROOT);
			return Arrays.stream(this.words).allMatch(text::contains);
		}).map(e -> SimplestEntryResult.createInstance(e.id.getFqid())).toList(), 2);
	}

	@Override
	public String toString() {
		return super.toString() + " for " + Arrays.toString(this.words);
	}
}
