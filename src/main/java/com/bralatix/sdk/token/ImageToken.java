package com.bralatix.sdk.token;

/** A token that shows an image. */
public interface ImageToken extends Token {
}
