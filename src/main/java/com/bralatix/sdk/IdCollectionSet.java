package com.bralatix.sdk;

import com.bralatix.sdk.iter.CIdCollectionIterator;

/** A user's id collections, one of them the current one. */
public interface IdCollectionSet {
	CIdCollectionIterator getIdCollections();

	/** The collection with this title, or null. */
	CIdCollection getCollection(String title);

	CIdCollection getCurrent();
}
