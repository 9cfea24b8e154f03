package com.bralatix.sdk.view;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.props.SimplePropertyNameMapper;

/** An entry block shown unless the entry's class turns it off. */
public class SimpleEntryBlock extends EntryBlock {
	public SimpleEntryBlock(Configuration configuration) {
		super(configuration);
	}

	@Override
	public boolean shouldDisplay(CJournalRequest jreq, Entry entry, GetProperty block) {
		return getConfiguredElementShowBlock(entry.getEntryClass(), true);
	}

	/** Whether the element's configuration shows this block (property block_NAME), else the default. */
	protected final boolean getConfiguredElementShowBlock(ConfiguredElement element, boolean defaultValue) {
		return SimpleProperties.loadBoolean(element.getConfiguration(), SimplePropertyNameMapper.ns("block", getName()),
				defaultValue);
	}
}
