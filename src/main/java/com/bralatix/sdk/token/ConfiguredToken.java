package com.bralatix.sdk.token;

/** A token rendered by a configured token template. */
public interface ConfiguredToken extends Token {
}
