package com.bralatix.sdk;

/** The id of a journal object (an entry, a file …). */
public interface TractionId {
}
