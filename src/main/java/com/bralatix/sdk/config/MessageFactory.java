package com.bralatix.sdk.config;

import tsi.config.AbstractConfiguredElementFactory;

/** Factory of the security messages; nothing asks it for a message yet. */
public final class MessageFactory extends AbstractConfiguredElementFactory {
	public static MessageFactory createInstance(String configDirectoryPath) {
		return new MessageFactory(configDirectoryPath);
	}

	private MessageFactory(String configDirectoryPath) {
		super(configDirectoryPath);
	}
}
