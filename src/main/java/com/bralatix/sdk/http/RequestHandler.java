package com.bralatix.sdk.http;

/** Answers the REST requests whose path names it. */
public interface RequestHandler {
}
