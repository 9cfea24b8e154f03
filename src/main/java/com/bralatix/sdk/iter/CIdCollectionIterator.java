package com.bralatix.sdk.iter;

import com.bralatix.sdk.CIdCollection;

import java.util.Iterator;

/** An iterator over id collections. */
public interface CIdCollectionIterator extends Iterator<CIdCollection> {
}
