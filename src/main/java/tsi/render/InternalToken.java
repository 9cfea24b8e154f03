package tsi.render;

/** A token the server adds to an item for its own use. */
public abstract class InternalToken extends ItemToken {
}
