package com.bralatix.sdk.query;

import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.view.ChunkNavigation;
import com.bralatix.sdk.view.TractionView;

/** Changes of journal requests for views. */
public final class QueryBuilder {
	private QueryBuilder() {
	}

	/** The request reads the results from index from (inclusive) to to (exclusive), in one chunk. */
	public static void modifyJournalRequestForNoChunking(JournalRequest jreq, int from, int to) {
		jreq.setIndexRange(from, to);
	}

	/** The request reads the chunk the view shows; a view without chunks changes nothing. */
	public static void modifyJournalRequestForChunking(JournalRequest jreq, TractionView view) {
		ChunkNavigation nav = view.getChunkNavigation();
		if (nav != null) {
			int from = (nav.getCurrentChunkNumber() - 1) * nav.getChunkSize();
			jreq.setIndexRange(from, from + nav.getChunkSize());
		}
	}
}
