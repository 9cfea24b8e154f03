package tsi.render;

/** A token that marks an item's summary. */
public abstract class tokenSumm extends ItemToken {
}
