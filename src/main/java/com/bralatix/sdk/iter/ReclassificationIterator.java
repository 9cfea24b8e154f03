package com.bralatix.sdk.iter;

import com.bralatix.sdk.Reclassification;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrlGenerator;

/** The reclassifications of an entry. */
public interface ReclassificationIterator extends ReferenceIterator {
	@Override
	Reclassification next();

	@Override
	ReclassificationIterator copy();

	/** A rapid-selector URL of the lead entry and the other reclassified entries. */
	String getUrl(TractionUrlGenerator urlgen, TractionId leadEntry);
}
