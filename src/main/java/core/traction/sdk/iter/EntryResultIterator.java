package core.traction.sdk.iter;

import core.traction.sdk.EntryResult;

import java.util.Iterator;

/** The results of a journal query, which can be walked again and again. */
public interface EntryResultIterator<R extends EntryResult> {
	/** A new walk over the results. */
	Iterator<R> iterator();

	/** The order of the results: 1 oldest first, 2 newest first, 0 neither. */
	int getSortOrder();
}
