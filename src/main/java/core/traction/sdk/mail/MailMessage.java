package core.traction.sdk.mail;

/** Kinds of mail the server sends; each may have its own sender setting, mail_from_KIND. */
public interface MailMessage {
	/** The kind of a mail. */
	enum Type {
		HELP, NOTIFICATION
	}
}
