package com.bralatix.sdk;

import java.util.SequencedSet;

/** A titled, ordered set of entry ids that the reader can't change. */
public interface CIdCollection {
	String getTitle();

	SequencedSet<? extends TractionId> getTractionIds();

	boolean isEmpty();
}
