/*
 * Interface giving one configured event listener by name, and the full list of them.
 */
package com.bralatix.sdk.config;

import com.bralatix.sdk.ConfiguredElement;

import java.util.List;

/** The configured event listeners. */
public interface EventListenerFactory {
	EventListener getListener(String name);

	List<? extends ConfiguredElement> getListeners();
}
