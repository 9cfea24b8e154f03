package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;

/** The configuration of a task that runs as in-process requests in the background: a daemon or a listener. */
public abstract class BackgroundTaskViewConfig extends ConfiguredElement {
	protected BackgroundTaskViewConfig(Configuration configuration) {
		super(configuration);
	}
}
