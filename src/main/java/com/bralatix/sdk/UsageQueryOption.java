package com.bralatix.sdk;

/** Options of label usage and activity queries. */
public enum UsageQueryOption {
	/** Also list the labels that no entry uses. */
	INCLUDE_ZERO_ACTIVITY
}
