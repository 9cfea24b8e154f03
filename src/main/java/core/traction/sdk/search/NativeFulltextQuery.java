package core.traction.sdk.search;

import tsi.sdk.JournalRequest_;

/** A query of the journal's own full-text index, made for a journal request. */
public class NativeFulltextQuery {
	private final JournalRequest_ jreq;

	public NativeFulltextQuery(JournalRequest_ jreq) {
		this.jreq = jreq;
	}

	public JournalRequest_ getJournalRequest() {
		return this.jreq;
	}
}
