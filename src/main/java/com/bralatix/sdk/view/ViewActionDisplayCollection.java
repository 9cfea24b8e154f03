package com.bralatix.sdk.view;

/** The view actions shown in a view. */
public class ViewActionDisplayCollection {
	/** No actions. */
	public static final ViewActionDisplayCollection EMPTY = new ViewActionDisplayCollection();

	protected ViewActionDisplayCollection() {
	}
}
