package com.bralatix.sdk.search.unified;

/** An object found, with its score. */
public record UnifiedSearchResult<T>(T getObject, double getScore) {
}
