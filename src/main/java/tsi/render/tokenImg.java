package tsi.render;

/** An image in an item. */
public abstract class tokenImg extends ItemToken {
}
