package com.bralatix.sdk;

import com.bralatix.sdk.iter.EntryIterator;
import com.bralatix.sdk.iter.LabelActivityIterator;
import com.bralatix.sdk.iter.LabelUsageIterator;

import java.util.Set;

/** The journal as a request reads it. */
public interface Journal {
	Entry getEntry(TractionId id, CJournalRequest jreq) throws JournalException, AuthenticationException;

	/** The entries the request lists. */
	EntryIterator getEntries(CJournalRequest jreq);

	/** The image at a URL; only local images are known, so retrieveExternal and cache don't change the result. */
	default Icon getIcon(String url, CJournalRequest jreq, boolean retrieveExternal, boolean cache) {
		return url == null ? null : Icon.forUrl(url);
	}

	/** The journal's properties. */
	default JournalProperties getJournalProperties() {
		return new JournalProperties(tsi.admin.ServerAdmin.getJournalInfo().getJournalDataInterpreter().getPropertiesWithDefaults());
	}

	/** How many of the request's entries carry each label of the group. */
	LabelUsageIterator getLabelUsage(LabelGroup group, CJournalRequest jreq, Set<UsageQueryOption> options);

	/** How often each label of the group was added or removed in the request's focus range. */
	LabelActivityIterator getLabelActivity(LabelGroup group, CJournalRequest jreq, Set<UsageQueryOption> options);
}
