package tsi.sdk;

import core.traction.sdk.EntryResult;

import java.util.Set;

import tsi.atom.TsiDbLabelName;

/** An entry with the labels added to it. */
public record TsiDbLabelsChangedEntryResult(long getFqid, Set<TsiDbLabelName> added) implements EntryResult {
}
