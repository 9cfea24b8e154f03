package com.bralatix.sdk.edit;

import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.TractionId;

/** A change of the labels of one entry's items, to be submitted as a reclassification record. */
public interface NewSingleReclassify {
	void add(int itemId, LabelName label);

	void remove(int itemId, LabelName label);

	Iterable<LabelName> getAddedLabels(int itemId);

	Iterable<LabelName> getRemovedLabels(int itemId);

	/** Writes the record; returns its id. */
	TractionId submit() throws SubmitException;

	boolean wasSuccessful();

	/** The id of the submitted record, or null. */
	TractionId getNewRecordId();
}
