/*
 * Builds a MIME mail whose bodies are alternatives and sends it over SMTP. The constructor fixes
 * host, port and sender; addRecipient, setSubject and addBody fill the message. Send sets the
 * sender and content only then, so bodies added afterwards are not sent.
 */
package com.bralatix.sdk.mail;

import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;

import core.traction.sdk.mail.MailMessage;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.util.Properties;

/**
 * A mail sent over SMTP to the server settings' smtp_host (localhost) and smtp_port (25), from
 * mail_from_KIND or mail_from.
 */
public final class SmtpMessage implements Message {
	private final MimeMessage msg;
	private final MimeMultipart bodies = new MimeMultipart("alternative");
	private final String from;

	public SmtpMessage(GetProperty settings, MailMessage.Type type) {
		Properties p = new Properties();
		p.setProperty("mail.smtp.host", SimpleProperties.loadString(settings, "smtp_host", "localhost"));
		p.setProperty("mail.smtp.port", SimpleProperties.loadString(settings, "smtp_port", "25"));
		this.msg = new MimeMessage(Session.getInstance(p));
		// The kind-specific key uses the type's lower-cased constant name and falls back to
		// mail_from, which may leave from null.
		this.from = SimpleProperties.loadString(settings, "mail_from_" + type.name().toLowerCase(),
				SimpleProperties.loadString(settings, "mail_from"));
	}

	@Override
	public void addRecipient(String address, SupportedRecipientType type) throws AddressException {
		if (address == null) {
			throw new AddressException("No mail address", null);
		}
		try {
			this.msg.addRecipient(switch (type) {
				case TO -> RecipientType.TO;
				case CC -> RecipientType.CC;
				case BCC -> RecipientType.BCC;
			}, new InternetAddress(address, true));
		} catch (MessagingException e) {
			throw new AddressException("Bad mail address: " + address, e);
		}
	}

	public void setSubject(String subject) throws MessagingException {
		this.msg.setSubject(subject, "UTF-8");
	}

	/** Adds the body in a format such as "plain" or "html"; the formats are alternatives. */
	public void addBody(String format, String body) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		// In a multipart/alternative, mail clients usually show the last part they can render, so
		// add the richest format last.
		part.setText(body, "UTF-8", format);
		this.bodies.addBodyPart(part);
	}

	public void send() throws MessagingException {
		if (this.from != null) {
			this.msg.setFrom(new InternetAddress(this.from));
		} else {
			// Without a configured sender, setFrom() falls back to the local address Jakarta Mail
			// derives from the session.
			this.msg.setFrom();
		}
		this.msg.setContent(this.bodies);
		Transport.send(this.msg);
	}
}
