/*
 * Loads event listener configurations from events/listeners and event transports from
 * events/transports under a configuration directory, listeners first, at construction. Listeners
 * sit in a TreeMap, so getListenerConfigurations and getListeners return them in name order, while
 * transports come back in HashMap order. getListener resolves a name through getListenerConfig and
 * converts the configuration it finds with asEventListener. Both list methods return fresh copies
 * that callers may change.
 */
package tsi.config;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.config.EventListener;
import com.bralatix.sdk.config.EventListenerFactory;
import com.bralatix.sdk.event.EventTransport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class EventListenerFactory_ extends AbstractViewFactory<ListenerConfig> implements EventListenerFactory {

	public static final String EVENTS_DIR = "events";

	public static final String LISTENERS_DIR = "listeners";

	public static final String TRANSPORTS_DIR = "transports";

	public static final String getEventListenerConfigurationDirectoryPath(String configurationDirectoryPath) {

		return configurationDirectoryPath + File.separator + EVENTS_DIR + File.separator + LISTENERS_DIR;
	}

	private static final String getEventTransportsDirectoryPath(String configurationDirectoryPath) {

		return configurationDirectoryPath + File.separator + EVENTS_DIR + File.separator + TRANSPORTS_DIR;
	}

	private final Map<String, EventTransport> transports = new HashMap<>();

	private final Map<String, ListenerConfig> listeners = new TreeMap<String, ListenerConfig>();

	public static final EventListenerFactory_ createInstance(String configDirectoryPath) {

		return new EventListenerFactory_(configDirectoryPath);
	}

	@Override
	public final EventListener getListener(String name) {

		ListenerConfig config = getListenerConfig(name);

		if (config == null) {

			// An unknown or null name gives null, not an exception.
			return null;
		}

		return config.asEventListener();
	}

	@Override
	public final List<? extends ConfiguredElement> getListeners() {

		// This is the same fresh, name-ordered copy that getListenerConfigurations returns.
		return getListenerConfigurations();
	}

	private EventListenerFactory_(String configDirectoryPath) {

		super(configDirectoryPath);

		initLoader().createConfiguredObjects(getEventListenerConfigurationDirectoryPath(configDirectoryPath),
				ListenerConfig.class, ListenerConfig.class, listeners);

		initLoader().createConfiguredObjects(getEventTransportsDirectoryPath(configDirectoryPath),
				EventTransport.class, null, transports);
	}

	@Override
	protected final Class<ListenerConfig> getViewConfigSuperClass() {

		return ListenerConfig.class;
	}

	@Override
	protected final Class<ListenerConfig> getDefaultViewConfigClass() {

		return ListenerConfig.class;
	}

	public final List<ListenerConfig> getListenerConfigurations() {

		return new ArrayList<>(listeners.values());
	}

	public final ListenerConfig getListenerConfig(String listener) {

		// A TreeMap with natural ordering throws NullPointerException on get(null), so a null name
		// must be answered with null before the lookup.
		if (listener == null) {

			return null;
		}

		return listeners.get(listener);
	}

	public final EventTransport getTransport(String name) {

		// HashMap allows a null key, so a null name simply gives null.
		return transports.get(name);
	}

	public final List<EventTransport> getTransports() {

		return new ArrayList<EventTransport>(transports.values());
	}
}
