package com.bralatix.sdk.sdl;

/** Describes an object that a tag needs and did not find. */
public class MissingObjectException extends Exception {
	public MissingObjectException(String message) {
		super(message);
	}
}
