package com.bralatix.gwt.traction.client.rpc.query;

import com.bralatix.gwt.traction.client.EntryDetails;

/** Options of a entry query. */
public class EntryQueryOptions extends AbstractEntryQueryOptions<EntryDetails> {
}
