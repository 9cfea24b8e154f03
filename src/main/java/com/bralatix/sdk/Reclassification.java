package com.bralatix.sdk;

/** A reference by which an entry was reclassified into another. */
public interface Reclassification extends Reference {
}
