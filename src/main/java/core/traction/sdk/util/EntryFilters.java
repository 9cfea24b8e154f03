package core.traction.sdk.util;

import java.util.function.Predicate;

import tsi.sdk.Entry_;
import tsi.sdk.JournalRequest_;

/** The filters that entries pass before the SDK hands them out. */
public final class EntryFilters {
	private EntryFilters() {
	}

	/** Entries of active projects. */
	public static Predicate<Entry_> getDefaultSdkFilter(JournalRequest_ jreq) {
		return e -> e.getProject().isActive();
	}
}
