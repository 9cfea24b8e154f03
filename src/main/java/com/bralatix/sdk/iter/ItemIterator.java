package com.bralatix.sdk.iter;

import com.bralatix.sdk.Item;

import java.util.Iterator;

/** An iterator over the items of an entry. */
public interface ItemIterator extends Iterator<Item> {
}
