package com.bralatix.sdk;

/** Reads the form submitted with one request; a new one is made for each request. */
public interface FormParser {
}
