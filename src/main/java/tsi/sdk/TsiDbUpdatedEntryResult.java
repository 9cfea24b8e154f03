package tsi.sdk;

import core.traction.sdk.EntryResult;

/** An entry updated at a time (ms). */
public record TsiDbUpdatedEntryResult(long getFqid, long updated) implements EntryResult {
}
