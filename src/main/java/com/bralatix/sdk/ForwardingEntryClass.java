/*
 * Subclasses name the target entry class in delegate(). The configuration, the other custom entry
 * type name and the edit form factory are all read from that target.
 */
package com.bralatix.sdk;

import com.bralatix.sdk.data.FormFactory;

/** An entry class that passes every call to another entry class. */
public abstract class ForwardingEntryClass extends EntryClass {
	protected ForwardingEntryClass(Configuration config) {
		super(config);
	}

	/**
	 * Called anew on every forwarded call, so it may return a different entry class each time.
	 */
	protected abstract EntryClass delegate();

	@Override
	public Configuration getConfiguration() {
		return delegate().getConfiguration();
	}

	@Override
	public String getOtherCustomEntryTypeName() {
		return delegate().getOtherCustomEntryTypeName();
	}

	@Override
	public FormFactory getEditEntryFormFactory() {
		return delegate().getEditEntryFormFactory();
	}
}
