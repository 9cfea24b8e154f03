/*
 * Checks three things in PasswordUtil: a freshly stored password field verifies only the password
 * it was made from, a classic hash stored with the MD5 version is compared by prefix, and the
 * new-password rules throw IllegalPasswordException for a refused password.
 */
package core.traction.sdk.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.admin.IllegalPasswordException;

import core.traction.journal.atom.User_;
import core.traction.journal.record.PasswordField;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {
	@Test
	void storedPasswordTestsTrueOnlyForItself() {
		PasswordField field = PasswordUtil.getPasswordField("correct horse");
		assertTrue(PasswordUtil.testPassword(field.getPassword(), field.getPasswordVersion(), "correct horse"));
		assertFalse(PasswordUtil.testPassword(field.getPassword(), field.getPasswordVersion(), "wrong horse"));
	}

	@Test
	void legacyHashMatchesByPrefix() {
		// The stored value is only the first four characters of the classic hash, so a match shows
		// the MD5 path accepts a stored prefix of the hash. An empty stored value still fails
		// below.
		String stored = PasswordUtil.getClassicHash("secret").substring(0, 4);
		assertTrue(PasswordUtil.testPassword(stored, PasswordUtil.HASH_VERSION_MD5, "secret"));
		assertFalse(PasswordUtil.testPassword(stored, PasswordUtil.HASH_VERSION_MD5, "other"));
		assertFalse(PasswordUtil.testPassword("", PasswordUtil.HASH_VERSION_MD5, "secret"));
	}

	@Test
	void passwordRulesRefuseIllegalPasswords() {
		User_ user = new User_("alice");
		assertThrows(IllegalPasswordException.class, () -> PasswordUtil.checkNewPasswordLegalX(user, "abc"));
		assertDoesNotThrow(() -> PasswordUtil.checkNewPasswordLegalX(user, "long enough"));
	}
}
