package tsi.sdk;

import com.bralatix.sdk.User;

import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.iter.EntryResultIterator;

import tsi.admin.TsiDbJournalInfo;

/** The entries in the focus range by the requested authors and of the requested entry types. */
public final class TsiDbMetaRequest extends TsiDbEntriesRequest<SimplestEntryResult> {
	private TsiDbMetaRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		super(info, jreq);
	}

	/** Null unless the request asks for authors or entry types. */
	public static TsiDbMetaRequest createInstance(TsiDbJournalInfo info, JournalRequest_ jreq) {
		return jreq.getRequestedAuthors().isEmpty() && jreq.getRequestedIndexEntryTypeNames().isEmpty() ? null
				: new TsiDbMetaRequest(info, jreq);
	}

	/** As createInstance, for a request whose search is active. */
	public static TsiDbMetaRequest createInstanceForModifiedRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		return jreq.isSearchActive() ? createInstance(info, jreq) : null;
	}

	@Override
	public EntryResultIterator<SimplestEntryResult> getResults() {
		JournalRequest_ jreq = getModifiedJournalRequest();
		return results(entries(e -> jreq.getFocusRange().contains(e.date)
				&& (jreq.getRequestedAuthors().isEmpty() || jreq.getRequestedAuthors().stream().map(User::getId).anyMatch(a -> a == e.author))
				&& (jreq.getRequestedIndexEntryTypeNames().isEmpty() || e.customType != null && jreq.getRequestedIndexEntryTypeNames().contains(e.customType)))
				.map(e -> SimplestEntryResult.createInstance(e.id.getFqid())).toList(), 2);
	}
}
