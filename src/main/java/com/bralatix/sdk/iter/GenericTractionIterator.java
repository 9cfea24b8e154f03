package com.bralatix.sdk.iter;

/** An iterator that can be restarted and sized. */
public abstract class GenericTractionIterator<T> {
	public abstract T next();

	public abstract boolean hasNext();

	public abstract int size();

	public abstract boolean isEmpty();

	public abstract void reset();
}
