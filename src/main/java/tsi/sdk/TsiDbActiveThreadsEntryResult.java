package tsi.sdk;

import core.traction.sdk.EntryResult;

/** An entry whose thread was last active at a time (ms). */
public record TsiDbActiveThreadsEntryResult(long getFqid, long lastActivity) implements EntryResult {
}
