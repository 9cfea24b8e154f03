// Stand-in for the outside PasswordHash library that no registry serves, written from
// PasswordUtil's calls: a salted PBKDF2WithHmacSHA1 hash through the JDK, stored as
// "iterations:salt:hash" (salt and hash in hex).
package net.crackstation.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordHash {
	private static final int ITERATIONS = 1000;
	private static final int SALT_BYTES = 24;
	private static final int HASH_BYTES = 24;

	public static String createHash(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] salt = new byte[SALT_BYTES];
		new SecureRandom().nextBytes(salt);
		byte[] hash = pbkdf2(password.toCharArray(), salt, ITERATIONS, HASH_BYTES);
		return ITERATIONS + ":" + HexFormat.of().formatHex(salt) + ":" + HexFormat.of().formatHex(hash);
	}

	public static boolean validatePassword(String password, String goodHash) throws NoSuchAlgorithmException, InvalidKeySpecException {
		String[] parts = goodHash.split(":");
		if (parts.length != 3) {
			return false;
		}
		byte[] salt = HexFormat.of().parseHex(parts[1]);
		byte[] hash = HexFormat.of().parseHex(parts[2]);
		byte[] testHash = pbkdf2(password.toCharArray(), salt, Integer.parseInt(parts[0]), hash.length);
		return MessageDigest.isEqual(hash, testHash);
	}

	private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}
}
