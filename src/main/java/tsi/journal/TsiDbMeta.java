package tsi.journal;

/**
 * The metadata of the journal's entries.
 */
public final class TsiDbMeta {
}
