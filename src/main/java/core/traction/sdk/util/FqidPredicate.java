package core.traction.sdk.util;

import java.util.function.LongPredicate;

/** A test on entry FQIDs. */
public abstract class FqidPredicate implements LongPredicate {
	@Override
	public abstract boolean test(long fqid);
}
