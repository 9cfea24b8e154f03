package com.bralatix.sdk.token;

/** A piece of parsed entry content that a token template renders. */
public interface Token {
}
