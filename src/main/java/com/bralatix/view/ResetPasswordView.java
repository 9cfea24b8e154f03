/*
 * Serves both steps of a password reset from one URL, and the presence of key picks the step. The
 * first call mails the user a link. The second compares key with the user's loginkey property,
 * read through a superuser UserPropChanges. It then stores the new password, blanks the key in the
 * same commit and tells the user listeners.
 */
package com.bralatix.view;

import com.bralatix.sdk.ForbiddenException;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.NotFoundMessageException;
import com.bralatix.sdk.admin.IllegalPasswordException;
import com.bralatix.sdk.mail.AddressException;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;

import core.traction.Engine;
import core.traction.journal.admin.event.UserPasswordChangeEvent;
import core.traction.journal.atom.User_;
import core.traction.sdk.OtherUserContext;
import core.traction.sdk.util.PasswordResetMessage;
import core.traction.sdk.util.PasswordUtil;

import jakarta.mail.MessagingException;

import java.io.IOException;

import tsi.admin.ServerAdmin;
import tsi.sdk.Context_;
import tsi.sdk.admin.AdminRecord_;
import tsi.sdk.props.UserPropChanges;

/**
 * The password reset page (type=resetpassword) of the user named by parameter user: without a key it
 * mails the user the reset link (PasswordResetMessage); the link's key sets the new password (parameter
 * password) once. Answers "sent" or "changed" as plain text.
 */
public class ResetPasswordView extends TractionView {
	public ResetPasswordView(ViewAssembly assembly) {
		super(assembly);
	}

	@Override
	public void generate() throws IOException {
		Context_ ctx = (Context_) this.context;
		User_ user = Engine.atoms.getUser(ctx.getUrl().getParameter("user"));
		// Built-in accounts are answered as if they did not exist, so they can neither get the
		// mail nor change a password here.
		if (!user.isValid() || user.isBuiltInAccount()) {
			throw new NotFoundMessageException("No such user.");
		}
		String key = ctx.getUrl().getParameter("key");
		try {
			if (key == null) {
				PasswordResetMessage.createInstance(ctx, user, null).send();
			} else {
				UserPropChanges changes = user.getUserDataInterpreter().getUserPropChanges(OtherUserContext.forSuper());
				// An empty key is refused outright, so once loginkey has been blanked no request
				// can match it. A wrong key fails before the password is checked or touched.
				if (key.isEmpty() || !key.equals(changes.getProperty("loginkey"))) {
					throw new ForbiddenException("The key is not valid.");
				}
				String password = ctx.getUrl().getParameter("password");
				// The password is checked before anything is written, so an illegal one leaves
				// both the password and the key unchanged.
				PasswordUtil.checkNewPasswordLegalX(user, password);
				user.setPassword(PasswordUtil.getPasswordField(password));
				changes.putProperty("loginkey", "");
				changes.commitChanges(AdminRecord_.createInstance());
				ServerAdmin.getUserEventManager().notifyUserPasswordChange(user, new UserPasswordChangeEvent<>());
			}
		} catch (AddressException | MessagingException | IllegalPasswordException e) {
			// Mail and password-rule failures reach the user as a plain message with the cause's
			// text.
			throw new MessageException(e.getMessage());
		}
		ctx.getResponse().setContentType("text/plain; charset=UTF-8");
		ctx.getResponse().getWriter().println(key == null ? "sent" : "changed");
	}
}
