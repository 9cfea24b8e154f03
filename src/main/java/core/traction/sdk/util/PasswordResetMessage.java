package core.traction.sdk.util;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.User;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.mail.AddressException;
import com.bralatix.sdk.mail.Message;
import com.bralatix.sdk.mail.SmtpMessage;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.util.log.Debug;

import core.traction.journal.atom.User_;
import core.traction.sdk.mail.MailMessage;

import tsi.sdk.Context_;
import tsi.sdk.TractionUrl_;
import tsi.view.URLspec;

/**
 * Message sent to the user that includes a special URL to login and change ones password.
 */
public final class PasswordResetMessage extends AbstractSpecialLoginMessage {
	private static final String EMAIL_MESSAGE_SDL_TEMPLATE_SPEC = "com.bralatix.sdl.misc.resetpasswordmail";
	private static final String URL_PARAM_NAME_KEY = "key";
	private static final String URL_PARAM_NAME_USERNAME = "user";
	
	private static final String getTemplateSpec(String format) {
		return EMAIL_MESSAGE_SDL_TEMPLATE_SPEC+"#"+format;
	}
	
	/**
	 * @param user The intended recipient of the message.
	 * @param url The special password reset URL.
	 * @param fmt Message content format.
	 * @return The message body, or just the {@code url} if the template is not valid.
	 */
	private static final String getEmailMessageBody(Context context, User user, String url, String fmt) {
		SdlEvaluator sdl = context.getSdlFactory().createSdlEvaluator(context, getTemplateSpec(fmt));
		if (!sdl.isValid()) {
			return url;
		}
		Scope scope = sdl.getScope();
		scope.setCurrentUser(user);
		scope.setVariable("url", url);
		return sdl.eval();
	}

	/**
	 * Create a password reset notification message that can be emailed to {@code user}.
	 * 
	 * @param ctx Provides the url with which the resulting message was created.
	 * @param user The recipient user of the resulting message.
	 * @param sendToAddress Optional alternate address to send the message to instead of {@code user}'s preferred email address.
	 * @return a message that can be emailed to {@code user}.
	 * @throws AddressException if {@code sendToAddress} has an invalid format.
	 */
	public static final PasswordResetMessage createInstance(Context_ ctx, User_ user, String sendToAddress) throws AddressException {
		SmtpMessage msg = ctx.sdkFactory().createSmtpMessage(MailMessage.Type.HELP);
		if (sendToAddress == null) {
			sendToAddress = user.getUserDataInterpreter().getPreferredEmail();
		}
		msg.addRecipient(sendToAddress, Message.SupportedRecipientType.TO);
		return new PasswordResetMessage(ctx, user, sendToAddress, msg);
	}
	
	private PasswordResetMessage(Context_ ctx, User_ user, String sendToAddress, SmtpMessage msg) {
		super(ctx, user, sendToAddress, msg);
	}
	
	@Override
	protected final String getSubject() {
		return i18n.core("Traction_Login_Assistance", "Traction Login Assistance");
	}
	
	@Override
	protected final String getEmailMessageBody(String format, String keyUrlParameter) {
		return PasswordResetMessage.getEmailMessageBody(ctx, user, getResetUrlSpec(keyUrlParameter), format);
	}
	
	@Override
	protected final void onSent() {
		Debug.log.println("Password change key for "+user.getName()+" emailed to "+sendToAddress);
	}
	
	private final String getResetUrlSpec(String tempPassword) {
		TractionUrl resetUrl = new TractionUrl_(ctx, new URLspec());
		resetUrl.setFullyQualifyMode(1);
		resetUrl.setType("resetpassword");
		resetUrl.setParameter(URL_PARAM_NAME_KEY, tempPassword);
		resetUrl.setParameter(URL_PARAM_NAME_USERNAME, user.getName());
		return resetUrl.toString();
	}
}
