/*
 * A condition over membership: a subclass supplies the set, and the body runs only when that set
 * holds the current entry.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntrySet;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.BooleanScopeTag;

/** True when the entry set that a subclass supplies holds the current entry. */
public abstract class EntrySetContains extends BooleanScopeTag {
	public EntrySetContains(Configuration config) {
		super(config);
	}

	protected abstract EntrySet getEntrySet(Scope scope);

	@Override
	public boolean isTrue(Scope scope) {
		EntrySet set = getEntrySet(scope);
		Entry entry = scope.getCurrentEntry();
		if (entry == null) {
			logMissingObjectWarning(scope, Entry.class);
		}
		// getEntrySet is still called when there is no entry. A null set or a missing entry gives
		// false; otherwise membership is tested by the entry's traction id.
		return set != null && entry != null && set.contains(entry.getTractionId());
	}
}
