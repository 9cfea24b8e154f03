package com.bralatix.sdk.mail;

/** A mail message being written. */
public interface Message {
	/** How a recipient receives the message. */
	enum SupportedRecipientType {
		TO, CC, BCC
	}

	void addRecipient(String address, SupportedRecipientType type) throws AddressException;
}
