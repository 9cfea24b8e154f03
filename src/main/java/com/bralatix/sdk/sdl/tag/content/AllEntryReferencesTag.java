/*
 * A reference loop that ignores reference type and passes the direction that the base class parsed
 * from direction= straight to getAllReferences.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ItemReferenceSet;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.bralatix.sdk.sdl.Scope;

/** The current entry's references of every type. */
public class AllEntryReferencesTag extends ConfigurableReferencesTag {
	public AllEntryReferencesTag(Configuration config) {
		super(config);
	}

	@Override
	protected ReferenceIterator getReferences(ItemReferenceSet refs, int direction, Scope scope) {
		return refs.getAllReferences(direction);
	}
}
