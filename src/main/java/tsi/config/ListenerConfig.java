package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.config.EventListener;
import com.bralatix.sdk.props.SimpleProperties;

/** The configuration of one event listener, from the events/listeners folder. */
public class ListenerConfig extends BackgroundTaskViewConfig {
	private final EventListener listener;

	public ListenerConfig(Configuration configuration) {
		super(configuration);
		this.listener = new EventListener(configuration) {
		};
	}

	/** Property "enabled", true unless set. */
	public boolean isEnabled() {
		return SimpleProperties.loadBoolean(getConfiguration(), "enabled", true);
	}

	public final EventListener asEventListener() {
		return this.listener;
	}
}
