package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.ItemReferenceSet;
import com.bralatix.sdk.Reference;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A loop over the references of the current entry; its body runs once per reference, which is the current
 * Reference. direction= is incoming, outgoing or (default) both.
 */
public abstract class ConfigurableReferencesTag extends Tag {
	public ConfigurableReferencesTag(Configuration config) {
		super(config);
	}

	/** The references of the set that the tag selects. */
	protected abstract ReferenceIterator getReferences(ItemReferenceSet refs, int direction, Scope scope);

	/** The current entry's references, or null when there is no current entry. */
	protected ReferenceIterator getTractionIterator(Scope scope, Scope localScope) {
		Entry entry = scope.getCurrentEntry();
		if (entry == null) {
			logMissingObjectWarning(scope, Entry.class);
			return null;
		}
		String direction = getAttributeValueTrimmedOrEmpty("direction", scope);
		return getReferences(entry.getReferences(), switch (direction) {
			case "incoming" -> 1;
			case "outgoing" -> 2;
			default -> -1;
		}, scope);
	}

	@Override
	public void eval(Scope scope, PrintWriter out) throws IOException {
		Scope local = scope.create(this);
		ReferenceIterator iter = getTractionIterator(scope, local);
		while (iter != null && iter.hasNext()) {
			Scope s = local.create(this);
			s.setCurrent(Reference.class, iter.next());
			evalBody(s, out);
		}
	}
}
