package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.Item;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.query.StickyJournalRequestModifications;
import com.bralatix.sdk.query.tag.EntryTag;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.sdl.tag.lang.BooleanScopeTag;
import com.bralatix.view.SingleEntryFormat;

import java.util.NoSuchElementException;

/**
 * This tag is used to set the current entry based on the target of the action.
 * The "type" attribute selects where the target id comes from: "current", "parameter", "action",
 * or by default the target id of the URL.
 */
public final class UrlTargetEntry extends BooleanScopeTag {

	private static final String ATTR_TARGET_TYPE = "type";

	private static final String ATTR_PARAM_NAME = "name";

	private static final String ATTR_CURRENT = "current";

	private static final String ATTR_FORCE_ITEM = "forceItem";

	/**
	 * Constructor
	 */
	public UrlTargetEntry(Configuration config) {
		super(config);
	}

	@Override
	public final boolean isTrue(Scope s) {
		TractionId target = getTargetId(s);
		if (target == null || !target.isValid()) {
			return false;
		}

		// "current" defaults to true, so the original of the target id is loaded unless the
		// attribute is set to false.
		boolean current = getBooleanAttributeValue(ATTR_CURRENT, s, true);
		if (current) {
			target = target.getOriginal();
		}
		// The entry is loaded without the item part of the id; the item is picked from the loaded
		// entry below.
		target.removeItem();

		Entry e = null;
		// An authentication failure goes through defaultOnDenied, and a journal failure only logs
		// a warning; either way the tag is false.
		try {
			e = s.getContext().getJournal().getEntry(target, getJournalRequest(s));
		} catch (AuthenticationException ex) {
			defaultOnDenied(s, ex);
			return false;
		} catch (JournalException ex) {
			// just log a warning and return
			logWarning(s, ex, "Can't load target entry " + target);
			return false;
		}
		if (e == null) {
			return false;
		}
		// With forceItem set, an item is chosen even when the id names no item, falling back to
		// the title item.
		if (target.isItem() || getBooleanAttributeValue(ATTR_FORCE_ITEM, s)) {
			Item current_item = null;
			switch (target.getType()) {
				case 1:
					current_item = e.getItemByNumber(target.getId());
					break;

				case 3:
					current_item = e.getItemById(target.getId());
					break;

				default:
					current_item = e.getTitleItem();
					break;
			}
			// A missing item only logs a warning; the entry still becomes current and the tag is
			// true.
			if (current_item == null) {
				logWarning(s,
						new NoSuchElementException(target.getName()),
						"No such item in entry " + e);
			} else {
				s.setCurrentItem(current_item);
			}
		}
		s.setCurrentEntry(e);
		return true;
	}

	/**
	 * Get the JournalRequest to use for loading the entry information
	 * @return the JournalRequest to use for loading the entry information
	 */
	private final JournalRequest getJournalRequest(Scope s) {
		StickyJournalRequestModifications mods = new Tag.TagAttributesStickyJournalRequestModifications(s, "single", SingleEntryFormat.class);
		return EntryTag.getNoChunkingTagAttributesJournalRequest(mods, s, true);
	}

	/**
	 * Get the tractionID of the target to use to load the entry information.
	 * <p>Use the value set for the type attribute to figure out what to load
	 * @param s scope of action
	 * @return the tractionID of the target to use to load the entry information
	 */
	private final TractionId getTargetId(Scope s) {
		Context c = s.getContext();
		CTractionUrl u = c.getUrl();
		String targetType = getAttributeValueTrimmedOrEmpty(ATTR_TARGET_TYPE, s);

		// An absent, empty or unrecognised type falls through to the URL's target id.
		switch (targetType) {
			case "current":
				return u.getCurrentItemOrEntry();

			case "parameter":
				// The "name" attribute gives the URL parameter that holds the id.
				return c.getRapidSelector().parseTractionId(u.getParameter(getAttributeValue(ATTR_PARAM_NAME, s)));

			case "action":
				return getActionTarget(s);

			default:
				break;
		}

		return c.getUrl().getTargetId();
	}

	/**
	 * This will use the following logic to determine the targetID
	 * <p> 1. Use the url::opttype to determine type of id to load
	 * <p> 2. fall back on the current entry
	 * <p> 3. fall back to the "target" parameter if no current
	 * @return the TractionId to use as the targetID
	 */
	private final TractionId getActionTarget(Scope s) {
		Context c = s.getContext();
		CTractionUrl u = c.getUrl();
		final TractionId target;
		// opttype "item" picks the current item, anything else the current entry; the "target"
		// parameter is used only when that choice is null.
		if ("item".equals(u.getParameter("opttype"))) {
			target = u.getCurrentItem();
		} else {
			target = u.getCurrentEntry();
		}

		if (target != null) {
			return target;
		}
		return c.getRapidSelector().parseTractionId(u.getParameter("target"));
	}
}
