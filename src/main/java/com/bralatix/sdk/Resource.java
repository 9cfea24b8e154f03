package com.bralatix.sdk;

/**
 * Something held for the length of a try-with-resources block; closing it throws nothing.
 */
public interface Resource extends AutoCloseable {
	@Override
	void close();
}
