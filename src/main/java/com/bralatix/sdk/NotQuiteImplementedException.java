package com.bralatix.sdk;

/** A call the server does not serve. */
public class NotQuiteImplementedException extends UnsupportedOperationException {
}
