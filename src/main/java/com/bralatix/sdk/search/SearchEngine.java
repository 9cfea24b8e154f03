package com.bralatix.sdk.search;

/** A search engine that documents can be found in. */
public interface SearchEngine {
}
