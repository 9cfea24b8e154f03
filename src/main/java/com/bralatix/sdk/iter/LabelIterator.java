package com.bralatix.sdk.iter;

import com.bralatix.sdk.Label;

import java.util.Iterator;

/** An iterator over labels. */
public interface LabelIterator extends Iterator<Label> {
}
