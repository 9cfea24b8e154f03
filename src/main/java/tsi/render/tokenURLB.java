package tsi.render;

/** A link token with a body of its own. */
public abstract class tokenURLB extends ItemToken {
}
