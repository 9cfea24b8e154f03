package tsi.admin;

import com.bralatix.sdk.admin.IllegalPasswordException;

import core.traction.journal.atom.User_;

/**
 * The server's rules for new passwords: a minimum length (server setting password_min_length).
 */
public final class PasswordRules {
	private final int minLength;

	PasswordRules(int minLength) {
		this.minLength = minLength;
	}

	public void checkX(User_ user, String password) throws IllegalPasswordException {
		if (password == null || password.length() < this.minLength) {
			throw new IllegalPasswordException("A password needs at least " + this.minLength + " characters.");
		}
	}
}
