package com.bralatix.sdk.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;

/** The public face of one configured daemon, for admin pages and templates. */
public abstract class Daemon extends ConfiguredElement {
	protected Daemon(Configuration configuration) {
		super(configuration);
	}

	public abstract String getPeriodDisplay(Context context);

	public abstract String getRunAsUsersDisplay(Context context);
}
