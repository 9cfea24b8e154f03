package com.bralatix.sdk.query;

import com.bralatix.sdk.JournalRequest;

/** Changes that a tag makes to the journal request its body reads with. */
public interface StickyJournalRequestModifications {
	void apply(JournalRequest jreq);
}
