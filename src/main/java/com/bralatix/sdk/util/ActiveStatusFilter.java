package com.bralatix.sdk.util;

import java.util.function.Predicate;

/**
 * Chooses users or projects by whether they are active.
 */
public enum ActiveStatusFilter implements Predicate<ActiveStatusFilter.Activatable> {
	ACTIVE, EITHER;

	/** Something that is active or not. */
	public interface Activatable {
		boolean isActive();
	}

	@Override
	public boolean test(Activatable a) {
		return this == EITHER || a.isActive();
	}
}
