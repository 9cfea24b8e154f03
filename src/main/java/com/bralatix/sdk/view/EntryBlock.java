package com.bralatix.sdk.view;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.props.GetProperty;

/** A configured block shown around the entries that it chooses to display. */
public abstract class EntryBlock extends ConfiguredElement {
	protected EntryBlock(Configuration configuration) {
		super(configuration);
	}

	public abstract boolean shouldDisplay(CJournalRequest jreq, Entry entry, GetProperty block);
}
