package core.traction.sdk;

/** The base of the SDK's items over a journal back end's item type I. */
public abstract class AbstractItem<I> {
}
