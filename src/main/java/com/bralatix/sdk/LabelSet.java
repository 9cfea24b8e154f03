package com.bralatix.sdk;

import com.bralatix.sdk.iter.LabelIterator;

/** The labels of an item or an entry. */
public interface LabelSet {
	/** The labels other than relationship labels. */
	LabelIterator getNormal();
}
