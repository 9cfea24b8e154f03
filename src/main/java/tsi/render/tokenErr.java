package tsi.render;

/** A token for text of an item that could not be parsed. */
public abstract class tokenErr extends ItemToken {
}
