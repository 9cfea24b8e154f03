package com.bralatix.sdk.iter;

import com.bralatix.sdk.LabelUsage;

import java.util.Iterator;

/** An iterator over label usages. */
public interface LabelUsageIterator extends Iterator<LabelUsage> {
}
