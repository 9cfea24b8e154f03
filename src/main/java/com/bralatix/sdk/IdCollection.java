package com.bralatix.sdk;

import java.util.Collection;
import java.util.Comparator;

/** A titled, ordered set of entry ids (a user's collection), without duplicates. */
public interface IdCollection extends CIdCollection {
	IdCollection copy();

	IdCollection getCopy();

	IdCollection getModifiableVersion();

	void setTitle(String title);

	/** False when the id is null or already held. */
	boolean addTractionId(TractionId id);

	boolean removeTractionId(TractionId id);

	boolean removeTractionIds(Collection<? extends TractionId> ids);

	void setTractionIds(Collection<? extends TractionId> ids);

	void sort(Comparator<? super TractionId> comparator);
}
