package com.bralatix.sdk.sdl.tag.content;

import com.bralatix.sdk.Configuration;

/**
 * This will render a UrlGen string for multiple entries that contains the selected
 * entry and all its references.
 */
public final class UrlUrlgenReferencesAll extends UrlUrlgenReferences {

	/**
	 * Constructor
	 */
	public UrlUrlgenReferencesAll(final Configuration config) {
		// Takes its ids from AllEntryReferencesTag instead of the normal references tag.
		super(config, new AllEntryReferencesTag(config));
	}
}
