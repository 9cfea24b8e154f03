package com.bralatix.sdk.util;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.iter.CollectionEntryIterator;
import com.bralatix.sdk.iter.EntryIterator;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.util.log.Debug;

import core.traction.Engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Helpers for services that answer with entries. */
public final class SdkServiceUtil {
	private SdkServiceUtil() {
	}

	/**
	 * The entries that a template lists in its output, by name or FQID separated by commas or white
	 * space, loaded with its scope's journal request.
	 */
	public static EntryIterator getEntriesFromSdlEvaluation(SdlEvaluator eval) {
		CJournalRequest jreq = eval.getScope().getCurrentJournalRequest();
		List<Entry> ret = new ArrayList<>();
		for (String spec : eval.eval().trim().split("[,\\s]+")) {
			if (!spec.isEmpty()) {
				TractionId id = spec.matches("\\d+") ? Engine.atoms.getEntryId(Long.parseLong(spec))
						: Engine.atoms.getEntryId(spec);
				try {
					ret.add(jreq.getContext().getJournal().getEntry(id, jreq));
				} catch (JournalException | AuthenticationException e) {
					Debug.logWarning(Debug.sdk, e, "Failed to load " + spec + " listed by a template");
				}
			}
		}
		return new CollectionEntryIterator(ret, 0);
	}

	/**
	 * Makes the request ask for the entries that carry any of the labels; an error when a label is not
	 * valid, no search when there are none.
	 */
	public static SearchApplyResult addConjunctionOrSetSearchForAnyLabel(JournalRequest jreq, Set<? extends LabelName> labels) {
		if (labels.isEmpty()) {
			return new SearchApplyResult(false, false);
		}
		if (!labels.stream().allMatch(LabelName::isValid)) {
			return new SearchApplyResult(false, true);
		}
		jreq.setRequestedLabels(labels);
		return new SearchApplyResult(true, false);
	}
}
