/*
 * Prints a multiple-entry URL built from the current entry plus the entries yielded by a wrapped
 * references tag, or "#" when that tag returns no iterator. The wrapped tag gets the same
 * attributes, filename and line number through the forwarded setters. This lets it read the same
 * settings and report the same SDL location as this tag.
 */
package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.bralatix.sdk.sdl.Attribute;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * This will render a UrlGen string for multiple entries that contains the selected
 * entry and the entries that are referenced.
 */
public class UrlUrlgenReferences extends Tag {

	private final ConfigurableReferencesTag referencesTag;

	/**
	 * Constructor
	 */
	public UrlUrlgenReferences(final Configuration config) {
		// Uses NormalConfigurableEntryReferencesTag by default, while subclasses can pass another
		// references tag.
		this(config, new NormalConfigurableEntryReferencesTag(config));
	}

	/**
	 * Constructor
	 */
	public UrlUrlgenReferences(final Configuration config, final ConfigurableReferencesTag referencesTag) {
		super(config);
		this.referencesTag = referencesTag;
	}

	@Override
	public void addAttribute(Attribute attribute) {
		super.addAttribute(attribute);
		referencesTag.addAttribute(attribute);
	}

	@Override
	public void setFilename(String filename) {
		super.setFilename(filename);
		referencesTag.setFilename(filename);
	}

	@Override
	public void setLineNumber(int lineNumber) {
		// pass the SDL line number on to the wrapped tag as well
		super.setLineNumber(lineNumber);
		referencesTag.setLineNumber(lineNumber);
	}

	@Override
	public final void eval(Scope s, PrintWriter out) throws IOException {
		ReferenceIterator iter = referencesTag.getTractionIterator(s, s);
		if (iter == null) {
			out.print("#");
			return;
		}
		ArrayList<TractionId> ids = new ArrayList<TractionId>();

		ReferenceType main = iter.getMainType();
		TractionId selected = null;
		Entry msg = s.getCurrentEntry();
		if (msg != null) {
			selected = msg.getTractionId();
			// The current entry goes first in the list unless the main reference type is 4 or 2.
			// In those two cases it is left out entirely, because the loop below also skips it.
			if (main == null || (main.getType() != 4
					&& main.getType() != 2)) {
				ids.add(selected);
			}
		}

		// reset the iterator
		iter.reset();

		// loop thru the iterator
		while (iter.hasNext()) {
			TractionId cur = iter.next().getTractionId();

			// Skipping the selected id keeps it from appearing twice when the references include
			// the current entry.
			if (!cur.equals(selected)) {
				ids.add(cur);
			}
		}

		out.print(s.getCurrentUrlGenerator().multipleEntries(ids));
	}
}
