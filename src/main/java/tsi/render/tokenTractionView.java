package tsi.render;

/** An embedded view of the journal in an item. */
public abstract class tokenTractionView extends ItemToken {
}
