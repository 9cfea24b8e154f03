package com.bralatix.sdk.config;

/** The named JavaScript resources. */
public interface JavascriptFactory {
}
