/*
 * Mails a user a sign-in key through a subclass's message text. send() makes the key, stores it on
 * the user with super-user property changes, then takes the subject and one body per format
 * (plain, then html) from the subclass, sends, and only then calls onSent.
 */
package core.traction.sdk.util;

import com.bralatix.sdk.mail.SmtpMessage;

import core.traction.journal.atom.User_;
import core.traction.sdk.OtherUserContext;

import jakarta.mail.MessagingException;

import java.security.SecureRandom;
import java.util.HexFormat;

import tsi.sdk.Context_;
import tsi.sdk.admin.AdminRecord_;
import tsi.sdk.props.UserPropChanges;

/** A mail that lets a user sign in once with a key kept in the user property "loginkey". */
public abstract class AbstractSpecialLoginMessage {
	private static final String[] FORMATS = { "plain", "html" };
	private static final SecureRandom RANDOM = new SecureRandom();
	protected final Context_ ctx;
	protected final User_ user;
	protected final String sendToAddress;
	private final SmtpMessage msg;

	protected AbstractSpecialLoginMessage(Context_ ctx, User_ user, String sendToAddress, SmtpMessage msg) {
		this.ctx = ctx;
		this.user = user;
		this.sendToAddress = sendToAddress;
		this.msg = msg;
	}

	protected abstract String getSubject();

	/**
	 * Called once for each entry of FORMATS; keyUrlParameter is the hex key just stored.
	 */
	protected abstract String getEmailMessageBody(String format, String keyUrlParameter);

	protected abstract void onSent();

	/** Stores a new key for the user and mails it in each format. */
	public final void send() throws MessagingException {
		// 20 random bytes become a 40-character hex key.
		byte[] bytes = new byte[20];
		RANDOM.nextBytes(bytes);
		String key = HexFormat.of().formatHex(bytes);
		UserPropChanges changes = this.user.getUserDataInterpreter().getUserPropChanges(OtherUserContext.forSuper());
		changes.putProperty("loginkey", key);
		// The key is committed before mailing, so a failing send still leaves the new key stored.
		changes.commitChanges(AdminRecord_.createInstance());
		this.msg.setSubject(getSubject());
		for (String format : FORMATS) {
			this.msg.addBody(format, getEmailMessageBody(format, key));
		}
		this.msg.send();
		onSent();
	}
}
