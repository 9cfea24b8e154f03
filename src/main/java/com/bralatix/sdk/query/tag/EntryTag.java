package com.bralatix.sdk.query.tag;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.query.StickyJournalRequestModifications;
import com.bralatix.sdk.sdl.Scope;

/** Journal requests of the entry tags. */
public final class EntryTag {
	private EntryTag() {
	}

	/**
	 * A copy of the scope's journal request (else of the request's default one) with the modifications applied, for
	 * reading whole entries without chunking; when sticky it becomes the scope's current journal request.
	 */
	public static JournalRequest getNoChunkingTagAttributesJournalRequest(StickyJournalRequestModifications mods, Scope scope, boolean sticky) {
		CJournalRequest base = scope.getCurrentJournalRequest();
		JournalRequest jreq = (base != null ? base : scope.getContext().getDefaultJournalRequest()).copy();
		mods.apply(jreq);
		if (sticky) {
			scope.setCurrentJournalRequest(jreq);
		}
		return jreq;
	}
}
