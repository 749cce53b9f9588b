/*
 * Hashes passwords with PBKDF2-HMAC-SHA1 and a random 16-byte salt. The iteration count and salt
 * are stored alongside the hash, so validatePassword recomputes with the stored parameters rather
 * than the current constants.
 */
package com.mirifen.basedevss.base.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * 密码散列（PBKDF2WithHmacSHA1），存储形式 "迭代次数:盐hex:散列hex"
 */
public class PasswordUtils {

	private static final int ITERATIONS = 1300000;
	private static final int KEY_BITS = 512;

	public static String generateStorngPasswordHash(String password)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] salt = new byte[16];
		SecureRandom.getInstance("SHA1PRNG").nextBytes(salt);
		// 512 bits gives a 64-byte hash, written as 128 hex characters.
		byte[] hash = pbkdf2(password.toCharArray(), salt, ITERATIONS, KEY_BITS);
		return ITERATIONS + ":" + Hex.encodeHexString(salt) + ":" + Hex.encodeHexString(hash);
	}

	public static boolean validatePassword(String password, String storedHash)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// A stored value that does not split into exactly three parts is rejected instead of
		// throwing.
		String[] parts = storedHash.split(":");
		if (parts.length != 3)
			return false;
		try {
			int iterations = Integer.parseInt(parts[0]);
			byte[] salt = Hex.decodeHex(parts[1].toCharArray());
			byte[] hash = Hex.decodeHex(parts[2].toCharArray());
			// The key length comes from the stored hash (for example, 64 bytes gives 512 bits), so
			// hashes made with another length still verify.
			byte[] test = pbkdf2(password.toCharArray(), salt, iterations, hash.length * 8);
			// MessageDigest.isEqual compares in time that does not depend on where the bytes first
			// differ.
			return java.security.MessageDigest.isEqual(hash, test);
		} catch (NumberFormatException | DecoderException e) {
			// A malformed count or malformed hex counts as a mismatch rather than an error.
			return false;
		}
	}

	private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bits)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bits);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}
}
