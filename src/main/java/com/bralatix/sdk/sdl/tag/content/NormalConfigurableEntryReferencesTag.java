package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ItemReferenceSet;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.bralatix.sdk.sdl.Scope;

/** The current entry's references of the type that type= names (a verb, or "comment"), else all of them. */
public class NormalConfigurableEntryReferencesTag extends ConfigurableReferencesTag {
	public NormalConfigurableEntryReferencesTag(Configuration config) {
		super(config);
	}

	@Override
	protected ReferenceIterator getReferences(ItemReferenceSet refs, int direction, Scope scope) {
		String type = getAttributeValueTrimmedOrEmpty("type", scope);
		return type.isEmpty() ? refs.getAllReferences(direction) : type.equals("comment") ? refs.getCommentReferences(direction) : refs.getReferences(type, direction);
	}
}
