package com.bralatix.sdk.util;

import com.bralatix.sdk.Context;

/** A piece of work that runs in a request context of its own. */
public abstract class RequestTask {
	public abstract void execute(Context context);

	public abstract void onError(Exception e);

	public abstract String getId();
}
