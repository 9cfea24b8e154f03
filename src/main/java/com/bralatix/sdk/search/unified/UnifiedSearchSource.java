package com.bralatix.sdk.search.unified;

/** A configured source of search results of type T. */
public interface UnifiedSearchSource<T> {
}
