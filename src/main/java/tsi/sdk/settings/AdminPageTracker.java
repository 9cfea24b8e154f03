package tsi.sdk.settings;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.settings.SettingContainerProperties;
import com.bralatix.sdk.settings.SettingContainerPropertiesProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Tracks the setting container of each admin page by its name, so a settings edit can find the page that holds it. */
public final class AdminPageTracker<T extends ConfiguredElement> {
	public static <T extends ConfiguredElement> AdminPageTracker<T> createInstance() {
		return new AdminPageTracker<T>();
	}

	private final Map<String, SettingContainerProperties<T>> name2container = new ConcurrentHashMap<>();

	private AdminPageTracker() {
	}

	/** A page's settings are the properties of its configuration, in one container named after the page. */
	public void addPage(T page, SettingContainerPropertiesProvider<T> provider) {
		name2container.put(page.getName(), provider.getContainerProperties(page.getName(), page.getConfiguration(), page.getName()));
	}
}
