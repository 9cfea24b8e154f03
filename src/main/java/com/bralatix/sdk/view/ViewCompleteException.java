package com.bralatix.sdk.view;

/** Thrown once the response of the view is complete, so that nothing more is rendered. */
public class ViewCompleteException extends RuntimeException {
	public ViewCompleteException() {
	}
}
