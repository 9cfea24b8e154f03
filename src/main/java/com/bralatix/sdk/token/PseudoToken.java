package com.bralatix.sdk.token;

/** A token that stands for generated content rather than for stored text. */
public interface PseudoToken extends Token {
}
