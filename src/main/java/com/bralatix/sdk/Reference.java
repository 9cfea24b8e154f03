package com.bralatix.sdk;

/** A reference between two entries, seen from one of them: direction 1 incoming, 2 outgoing. */
public interface Reference {
	ReferenceType getType();

	int getDirection();

	default boolean isIncoming() {
		return getDirection() == 1;
	}

	default boolean isOutgoing() {
		return getDirection() == 2;
	}

	/** The entry at the other end. */
	TractionId getTractionId();

	/** The entry the reference points to. */
	TractionId getTargetId();
}
