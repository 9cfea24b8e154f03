/*
 * Interface giving the configured daemons as a list, and one daemon by name.
 */
package com.bralatix.sdk.config;

import com.bralatix.sdk.ConfiguredElement;

import java.util.List;

/** The configured daemons. */
public interface DaemonFactory {
	List<? extends ConfiguredElement> getDaemons();

	Daemon getDaemon(String name);
}
