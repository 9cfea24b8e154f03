package com.bralatix.sdk.util;

import com.bralatix.sdk.Resource;

/** Resources for try-with-resources blocks. */
public final class ResourceUtil {
	/** A resource whose close does nothing. */
	public static final Resource NO_OP_RESOURCE = () -> {
	};

	private ResourceUtil() {
	}
}
