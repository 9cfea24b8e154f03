package com.bralatix.sdk;

/** A set of entries, known by their ids. */
public interface EntrySet {
	boolean contains(TractionId id);
}
