package tsi.render;

/** A token that marks where an item's labels are shown. */
public abstract class tokenCatOn extends ItemToken {
}
