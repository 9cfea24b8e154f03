package core.traction.sdk.util;

import com.google.common.annotations.VisibleForTesting;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.Resource;
import com.bralatix.sdk.admin.IllegalPasswordException;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.util.meter.Meter;

import core.traction.journal.atom.User_;
import core.traction.journal.record.PasswordField;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import net.crackstation.security.PasswordHash;

import tsi.admin.ServerAdmin;

/**
 * This is special utility code to handle passwords, including hashing, testing and validating.
 */
public final class PasswordUtil {
  public static final int HASH_VERSION_MD5 = 1;
  public static final int HASH_VERSION_SECURE_SALTED = 2;
  public static final int HASH_VERSION_LATEST = HASH_VERSION_SECURE_SALTED;
  private static final String MD5_ALGORITHM = "MD5";
  
  /**
   * @return A PasswordField that can be used to set a User or UserChange_ object's getPassword()
   *         and getPasswordVersion() methods, or NULL if the {@code rawPassword} is NULL.
   */
  public static final PasswordField getPasswordField(String rawPassword) {
    if (rawPassword == null) {
      return null;
    }
    return new PasswordField(getSecureSaltedHash(rawPassword), HASH_VERSION_LATEST);
  }
  
  /**
   * @param storedPasswordHash
   *          The stored password hash.
   * @param storedPasswordHashVersion
   *          The version of how the {@code storedPasswordHash} and credential {@code passwordToTest}
   *          should be processed (tested) for validity.
   * @param passwordToTest
   *          The password the user entered (credential) to test whether it results in the same hashed
   *          password as the {@code storedPasswordHash}.
   * @return Whether the {@code passwordToTest} is equivalent to the hashed {@code
   *         storedPasswordHash} by the method specified with the {@code storedPasswordHashVersion}.
   */
  public static final boolean testPassword(String storedPasswordHash, int storedPasswordHashVersion,
      String passwordToTest) {
    boolean matches;
    switch (storedPasswordHashVersion) {
    case HASH_VERSION_SECURE_SALTED:
      matches = testSecureSaltedHash(passwordToTest, storedPasswordHash);
      break;
    default:
      matches = testClassicHash(passwordToTest, storedPasswordHash);
      break;
    }
    return matches;
  }
  
  private static final boolean testClassicHash(String passwordToTest, String storedPasswordHash) {
    if (passwordToTest == null || storedPasswordHash == null || storedPasswordHash.isEmpty()) {
      return false;
    }
    try (final Resource runningTimer = Meter.passwordTestV1.getTimer().start()) {
      // the stored hash only needs to be a prefix of the computed hash
      String testHash = getClassicHash(passwordToTest);
      return testHash.startsWith(storedPasswordHash);
    }
  }
  
  private static final boolean testSecureSaltedHash(String passwordToTest,
      String storedPasswordHash) {
    if (passwordToTest == null) {
      return false;
    }
    try {
      try (final Resource runningTimer = Meter.passwordTestV2.getTimer().start()) {
        return PasswordHash.validatePassword(passwordToTest, storedPasswordHash);
      }
    } catch (NoSuchAlgorithmException e) {
      throw missingAlgorithmConfigurationException(e, "PBKDF2WithHmacSHA1");
    } catch (InvalidKeySpecException e) {
      throw new ConfigurationException(e);
    }
  }
  
  /**
   * @param rawPassword
   *          The plaintext password that will be hashed with an MD5 hashing algorithm through
   *          Java's built-in MessageDigest class.
   * @return The hashed password as a String.
   * @throws ConfigurationException
   *           If the MD5 password algorithm is not supported by this version of the JAVA runtime.
   */
  @VisibleForTesting
  public static final String getClassicHash(String rawPassword) throws ConfigurationException {
    long meter = Meter.passwordHashV1.start();
    try {
      MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);
      md.update(rawPassword.getBytes());
      byte digest[] = md.digest();
      return new String(digest, StandardCharsets.UTF_8);
    } catch (NoSuchAlgorithmException e) {
      throw missingAlgorithmConfigurationException(e, MD5_ALGORITHM);
    } finally {
      Meter.passwordHashV1.end(meter);
    }
  }
  
  /**
   * @param rawPassword
   *          The plaintext password that will be hashed with a PBKDF2WithHmacSHA1 hashing
   *          algorithm through PasswordHash.
   * @return The hashed password as a String.
   * @throws ConfigurationException
   *           If the PBKDF2WithHmacSHA1 password algorithm is not supported by this version of the
   *           JAVA runtime.
   */
  private static final String getSecureSaltedHash(String rawPassword)
      throws ConfigurationException {
    long meter = Meter.passwordHashV2.start();
    try {
      // note: with current defaults, new passwords will be encrypted to the HASH_VERSION_LATEST
      return PasswordHash.createHash(rawPassword);
    } catch (NoSuchAlgorithmException e) {
      throw missingAlgorithmConfigurationException(e, "PBKDF2WithHmacSHA1");
    } catch (InvalidKeySpecException e) {
      throw invalidKeySpecConfigurationException(e);
    } finally {
      Meter.passwordHashV2.end(meter);
    }
  }
  
  private static final ConfigurationException missingAlgorithmConfigurationException(
      NoSuchAlgorithmException e, String algorithmName) {
    Debug.logError(e, "Unable to use " + algorithmName
        + " to test/hash a password. This is required for TeamPage to run properly.");
    return new ConfigurationException("The algorithm " + algorithmName
        + " is required for TeamPage to run properly.", e);
  }
  
  private static final ConfigurationException invalidKeySpecConfigurationException(
      InvalidKeySpecException e) {
    Debug.logError(e, "There was an unexpected error hashing a new password.");
    return new ConfigurationException("There was an unexpected error hashing a new password.", e);
  }
  
  /**
   * Throw an exception if {@code newPassword} does not meet the server's password rules for this
   * user.
   * 
   * @throws IllegalPasswordException
   *           If password does not meet restrictions.
   */
  public static final void checkNewPasswordLegalX(User_ user, String newPassword)
      throws IllegalPasswordException {
    ServerAdmin.getServerDataInterpreter().getPasswordRules().checkX(user, newPassword);
  }
}
