package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.query.StickyJournalRequestModifications;
import com.bralatix.sdk.query.tag.Entries;
import com.bralatix.sdk.query.tag.EntryTag;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.sdl.tag.lang.BooleanScopeTag;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.EntryFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the entry named by the URL and makes it the current single entry.
 *
 * <p>
 *  The entry's id is taken from the "tractionid" parameter of the URL, then from the "fqid"
 *  parameter, and finally from the URL's target id.
 * </p>
 */
public final class UrlEntry extends BooleanScopeTag {

	/**
	 * Constructor
	 */
	public UrlEntry(Configuration config) {
		super(config);
	}

	@Override
	public final boolean isTrue(Scope s) {
		TractionId id = getEntryId(s.getContext());
		if (id == null || !id.isValid()) {
			return false;
		}

		try {
			// collect the entries displayed for this request
			final List<TractionId> entriesDisplayed = new ArrayList<TractionId>();
			// The same list is handed to modifyScopeForSingleEntry below, so the scope and that
			// call share one list rather than two copies.
			Entries.setEntriesDisplayed(s, entriesDisplayed);

			JournalRequest jreq = getJournalRequest(s);
			Entry e = s.getContext().getJournal().getEntry(id, jreq);
			if (e == null) {
				return false;
			}

			Entries.modifyScopeForSingleEntry(s, e, s.getCurrentUrlGenerator(), entriesDisplayed);
			s.setVariable("entries.type", "single");
			return true;
		} catch (JournalException ex) {
			Debug.logError(ex, "Failed to load the entry " + id);
		} catch (AuthenticationException ea) {
			defaultOnDenied(s, ea);
			Debug.logError(ea, "Failed to load the entry " + id);
		}
		return false;
	}

	/** The id of the entry the URL names: its tractionid, else its fqid, else its target id. */
	public static TractionId getEntryId(Context c) {
		CTractionUrl u = c.getUrl();

		// Start with the tractionid
		String rapid = SimpleProperties.loadString(u, "tractionid");
		// A missing, unparsable or invalid tractionid falls through to the fqid check instead of
		// failing.
		TractionId t = c.getRapidSelector().parseTractionId(rapid);
		if (t != null && t.isValid()) {
			return t;
		}

		// Check fqid
		long fq = SimpleProperties.loadLong(u, "fqid", -1L);
		// The -1 default marks an absent fqid, so any value of 0 or more is used, and anything
		// negative falls back to the URL's target id.
		if (fq >= 0) {
			return c.getSdkFactory().createTractionId(fq);
		}

		// Finally, we will try the target ID
		return c.getUrl().getTargetId();
	}

	private final JournalRequest getJournalRequest(Scope s) {
		StickyJournalRequestModifications mods = new Tag.TagAttributesStickyJournalRequestModifications(s, "document", EntryFormat.class);
		return EntryTag.getNoChunkingTagAttributesJournalRequest(mods, s, true);
	}
}
