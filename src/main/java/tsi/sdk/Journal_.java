/*
 * Serves the SDK's journal calls from a TsiDbJournalInfo for one context. A single entry is looked
 * up in the info's store, checked against the context's security manager, and only then wrapped as
 * an Entry_. Entry listings and label counts are handed to the info's entry iterators. Label usage
 * and label activity both go through every label of a ProjectLabelGroup, build their whole result
 * list first, and then give it out through an anonymous iterator over that list. Each of these
 * methods casts the request to JournalRequest_, and the label methods also cast the group to
 * ProjectLabelGroup.
 */
package tsi.sdk;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Journal;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.Label;
import com.bralatix.sdk.LabelActivity;
import com.bralatix.sdk.LabelGroup;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.LabelUsage;
import com.bralatix.sdk.UsageQueryOption;
import com.bralatix.sdk.iter.EntryIterator;
import com.bralatix.sdk.iter.LabelActivityIterator;
import com.bralatix.sdk.iter.LabelUsageIterator;

import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.security.PermissionsTestModerationMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;
import tsi.entry;

/** The journal store as the SDK reads it, for a context's user. */
public final class Journal_ implements Journal {
	private final TsiDbJournalInfo info;
	private final Context_ ctx;

	/** The journal as the context's user reads it. */
	public Journal_(TsiDbJournalInfo info, Context_ ctx) {
		this.info = info;
		this.ctx = ctx;
	}

	@Override
	public Entry_ getEntry(TractionId id, CJournalRequest jreq) throws JournalException, AuthenticationException {
		// A null id takes the same path as an unknown one, so both end in the JournalException
		// below, whose message then reads "No entry null".
		entry msg = id == null ? null : this.info.getDb().getEntry(id.getFqid());
		if (msg == null) {
			throw new JournalException("No entry " + id);
		}
		// Read permission is checked on the stored entry's id before any Entry_ is built, and a
		// refusal comes out as AuthenticationException.
		this.ctx.getSecurityManager().checkReadX(msg.id, PermissionsTestModerationMode.PERMISSION);
		return Entry_.createInstance(this.info, msg.id, msg, (JournalRequest_) jreq);
	}

	@Override
	public EntryIterator getEntries(CJournalRequest jreq) {
		return this.info.getEntryIterators().createEntryIterator((JournalRequest_) jreq);
	}

	private record Usage(LabelName getLabelName, int getEntryCount) implements LabelUsage {
	}

	private record Activity(LabelName getLabelName, int getAddedCount, int getRemovedCount, int getEntryCount) implements LabelActivity {
	}

	/** Counts through the label-usage listing the entries, newest first, that carry each label. */
	@Override
	public LabelUsageIterator getLabelUsage(LabelGroup group, CJournalRequest jreq, Set<UsageQueryOption> options) {
		List<LabelUsage> ret = new ArrayList<>();
		for (TsiDbLabelName l : ((ProjectLabelGroup) group).labels()) {
			// Keeps entries of the label's own project that carry it, ordered by date descending:
			// dates 30, 10 and 20 come out as 30, 20, 10. The iterator's size gives the count.
			List<Long> fqids = this.info.getDb().getEntries().stream()
					.filter(e -> e.id.getProjectId() == l.getProject().getId() && e.getLabelNames().contains(l))
					.sorted(Comparator.comparingLong(e -> -e.date)).map(e -> e.id.getFqid()).toList();
			int n = this.info.getEntryIterators().createLabeledEntryIteratorForLabelUsage((JournalRequest_) jreq, l, fqids).size();
			// Labels with a count of zero are dropped unless the caller asked for
			// INCLUDE_ZERO_ACTIVITY.
			if (n > 0 || options.contains(UsageQueryOption.INCLUDE_ZERO_ACTIVITY)) {
				ret.add(new Usage(l, n));
			}
		}
		// The iterator reads the finished list, so store changes made after this point don't alter
		// the counts handed out.
		Iterator<LabelUsage> i = ret.iterator();
		return new LabelUsageIterator() {
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public LabelUsage next() {
				return i.next();
			}
		};
	}

	/** The journal keeps no label removals, so only additions (when an entry was made) count. */
	@Override
	public LabelActivityIterator getLabelActivity(LabelGroup group, CJournalRequest jreq, Set<UsageQueryOption> options) {
		List<LabelActivity> ret = new ArrayList<>();
		JournalRequest_ r = (JournalRequest_) jreq;
		for (TsiDbLabelName l : ((ProjectLabelGroup) group).labels()) {
			LabelsQueryImpl<TsiDbLabelName> q = LabelsQueryImpl.createInstance(r.ctx, Label.Status.CURRENT, Set.of(l), TsiDbLabelName.class, true);
			// The number of entries the labels-changed iterator yields for this one label is used
			// as its added count.
			int added = this.info.getEntryIterators().createLabelsChangedEntryIterator(r, q).size();
			if (added > 0 || options.contains(UsageQueryOption.INCLUDE_ZERO_ACTIVITY)) {
				// Removed is always 0 here, and the entry count comes from the labeled-entry
				// iterator over the same query.
				ret.add(new Activity(l, added, 0, this.info.getEntryIterators().createLabeledEntryIterator(r, q).size()));
			}
		}
		Iterator<LabelActivity> i = ret.iterator();
		return new LabelActivityIterator() {
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public LabelActivity next() {
				return i.next();
			}
		};
	}
}
