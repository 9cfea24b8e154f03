package core.traction.sdk;

/** The base of the SDK's entries over a journal back end; I is the back end's item type, the other parameters its other record types. */
public abstract class AbstractEntry<A, B, I, D, E, F, G, H> {
	/** Whether the entry was erased. */
	public abstract boolean wasErased();
}
