/*
 * Renders an HTML select listing the ids in one of the current user's id collections, labelling
 * each option with its entry title. eval picks the collection named by the collection attribute,
 * reads the selected attribute into a set of ids, then walks the collection. For each id it looks
 * up the entry through the context's journal and marks the option when the id is in that parsed
 * set. Subclasses can supply a different collection set by overriding getIdCollectionSet.
 */
package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.CIdCollection;
import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.IdCollectionSet;
import com.bralatix.sdk.Journal;
import com.bralatix.sdk.TractionException;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.HtmlUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.SequencedSet;

/**
 * Tag for generating a select Collection from the given collections.
 * The values inside the select boxes are entry references.
 * The title is in the format:   ref:  title   or   1. ref:   title   (if shownumbers is set)
 */
public class SelectCollectionContents extends Tag {
	public static final String ATTR_NAME = "name";
	public static final String ATTR_SELECTED = "selected";
	public static final String ATTR_ATTRIBUTES = "attributes";
	public static final String ATTR_COLLECTION = "collection";
	public static final String ATTR_SHOW_NUMBERS = "shownumbers";
	
	/**
	 * Constructor.
	 *
	 * @param config
	 */
	public SelectCollectionContents(Configuration config) {
		super(config);
	}
	
	@Override
	public final void eval(Scope scope, PrintWriter out) throws IOException {
		final IdCollectionSet set = this.getIdCollectionSet(scope);
		
		final String name = this.getAttributeValue(ATTR_NAME, scope, "ids");
		final String collectionname = this.getAttributeValue(ATTR_COLLECTION, scope, null);
		
		CIdCollection collection = null;
		
		if (collectionname != null) {
			collection = set.getCollection(collectionname);
		}
		
		// Used both when no collection attribute is given and when the named collection is not
		// found in the set.
		if (collection == null) {
			// Get the current collection as default.
			collection = set.getCurrent();
		}
		
		// Without an attributes value the select is rendered with "multiple", so several ids can
		// be chosen at once.
		final String attributes = this.getAttributeValue(ATTR_ATTRIBUTES, scope, "multiple");
		
		HtmlUtil.printBeginSelect(out, name, attributes);
		
		final Journal journal = scope.getContext().getJournal();
		final CJournalRequest jreq = scope.getCurrentJournalRequest();
		
		// Parsed once before the loop, then tested for membership against each option's id.
		final SequencedSet<? extends TractionId> selected = 
				scope.getContext().getRapidSelector().parseTractionIds(
				this.getAttributeValue(ATTR_SELECTED,  scope, ""));
		
		final Iterator<? extends TractionId> contents = collection.getTractionIds().iterator();

		final boolean showNumbers = this.getBooleanAttributeValue(ATTR_SHOW_NUMBERS, scope, false);
		String idstr;
		String title;
		int i = 0;

		while (contents.hasNext()) {
			TractionId id = contents.next();
			idstr = id.toString();
			if (showNumbers) {
				// Numbering is 1-based, so the third id is labelled "3. ".
				title = (i + 1) + ". ";
			}
			else {
				title = "";
			}

			try {
				// Labels look like "idstr:  title" with two spaces. A TractionException from the
				// lookup substitutes "(Invalid Reference)", so a single bad id does not abort the
				// whole list.
				title += idstr + ":  " + journal.getEntry(id, jreq).getTitle();
			}
			catch (TractionException te) {
				title += idstr + ":  (Invalid Reference)";
			}

			HtmlUtil.printOption(out, title, idstr, selected.contains(id));
			// The counter advances for invalid references too, so each number matches the id's
			// position in the collection.
			i++;
		}
		
		HtmlUtil.printEndSelect(out);
	}
	
	/**
	 * Get the set of collections to render.
	 * 
	 * @param scope
	 * @return collectionSet
	 */
	protected IdCollectionSet getIdCollectionSet(final Scope scope) {
		return scope.getContext().getUser().getIdCollections(scope.getContext());
	}
}
