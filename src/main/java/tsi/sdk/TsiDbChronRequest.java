/*
 * Lists the entries of the request's effective projects, active or not, whose dates fall in the
 * focus range. The entries are read straight from an EntryMapping in date order rather than by
 * sorting a list.
 */
package tsi.sdk;

import com.bralatix.sdk.util.ActiveStatusFilter;
import com.bralatix.sdk.util.meter.Meter;

import core.traction.sdk.SimplestEntryResult;
import core.traction.sdk.iter.EntryResultIterator;
import core.traction.sdk.iter.SimpleEntryResultIterator;

import com.google.common.collect.Iterators;

import tsi.admin.TsiDbJournalInfo;
import tsi.daterange;

/** The entries of the request's projects in its focus range, in its sort order. */
public final class TsiDbChronRequest extends TsiDbEntriesRequest<SimplestEntryResult> {
	private TsiDbChronRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		super(info, jreq);
	}

	public static TsiDbChronRequest createInstance(TsiDbJournalInfo info, JournalRequest_ jreq) {
		return new TsiDbChronRequest(info, jreq);
	}

	@Override
	public boolean supportsArbitrarySorting() {
		return false;
	}

	@Override
	public EntryResultIterator<SimplestEntryResult> getResults() {
		JournalRequest_ jreq = getModifiedJournalRequest();
		EntryMapping mapping = EntryMapping.createInstance(EntryMapping.getTsiDbProjects(jreq.getEffectiveProjects(), ActiveStatusFilter.EITHER),
				jreq.getRequestModerationParameters());
		daterange range = daterange.of(jreq.getFocusRange());
		// cvtDateRange fills in the range's indices, which the fqid iterator below then walks.
		mapping.cvtDateRange(range);
		// Sort order 1 passes false to the mapping's walk and is reported as order 1. Any other
		// order passes true and is reported as order 2. No fqid is filtered out, and the supplier
		// builds a fresh walk each time it is called.
		return new SimpleEntryResultIterator<>(
				() -> Iterators.transform(mapping.getFqidIterator(range, jreq.getSortOrder() != 1, f -> true, Meter.tsiDbChronRequest),
						SimplestEntryResult::createInstance),
				jreq, jreq.getFocusRange(), jreq.getSortOrder() == 1 ? 1 : 2, 0, Integer.MAX_VALUE, null);
	}
}
