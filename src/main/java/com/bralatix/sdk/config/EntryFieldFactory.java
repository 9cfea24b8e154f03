package com.bralatix.sdk.config;

/** Gives the fields of entries; the data factory is one. */
public interface EntryFieldFactory {
}
