package com.bralatix.sdk.iter;

import com.bralatix.sdk.LabelActivity;

import java.util.Iterator;

/** An iterator over label activities. */
public interface LabelActivityIterator extends Iterator<LabelActivity> {
}
