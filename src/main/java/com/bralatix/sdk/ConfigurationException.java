package com.bralatix.sdk;

/**
 * Thrown when the server's configuration (or its runtime) can't provide what the code needs.
 */
public class ConfigurationException extends RuntimeException {
	public ConfigurationException() {
	}

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
