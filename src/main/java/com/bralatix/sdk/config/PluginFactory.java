package com.bralatix.sdk.config;

import com.bralatix.sdk.Plugin;

/** The installed plugins. */
public interface PluginFactory {
	Plugin getPlugin(String name);
}
