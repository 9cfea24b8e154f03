/*
 * Creates its options at once, so options.maxResults starts at 20 instead of options being null.
 */
package com.bralatix.gwt.traction.client.rpc.query;

import com.bralatix.gwt.traction.client.EntryDetails;

/** A entry query. */
public class EntryQueryParameters extends AbstractEntryQueryParameters<EntryDetails, EntryQueryOptions> {
	public EntryQueryParameters() {
		this.options = new EntryQueryOptions();
	}
}
