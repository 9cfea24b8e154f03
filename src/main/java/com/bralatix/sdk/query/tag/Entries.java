package com.bralatix.sdk.query.tag;

import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntrySet;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.sdl.Scope;

import java.util.List;

/** Scope set-up for tags that show entries. */
public final class Entries {
	/** The scope variable holding the ids of the entries shown so far. */
	public static final String VAR_ENTRIES_DISPLAYED = "entries.displayed";

	private Entries() {
	}

	/** Stores the ids as an EntrySet over the list, so the ids added to it later are seen too. */
	public static void setEntriesDisplayed(Scope scope, List<TractionId> displayed) {
		scope.setVariable(VAR_ENTRIES_DISPLAYED, (EntrySet) displayed::contains);
	}

	/** Makes the entry the current and only one shown, with URLs made by urlgen. */
	public static void modifyScopeForSingleEntry(Scope scope, Entry entry, TractionUrlGenerator urlgen, List<TractionId> displayed) {
		scope.setCurrentEntry(entry);
		scope.setCurrent(TractionUrlGenerator.class, urlgen);
		displayed.add(entry.getTractionId());
	}
}
