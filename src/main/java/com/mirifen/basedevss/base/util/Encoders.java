/*
 * Wraps MD5 hex digests, Base64 and DES/ECB encryption of UTF-8 strings. The DES methods look up
 * their key through key() on every call and report any cipher failure as IllegalStateException.
 */
package com.mirifen.basedevss.base.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import com.mirifen.basedevss.base.conf.GlobalConfig;

/**
 * 摘要、Base64 与 DES 加解密
 * DES 密钥取自设置 encoders.des.key（通用）与 encoders.des.salaryKey（工资字段），取前 8 字节。
 */
public class Encoders {

	private static final String DES = "DES/ECB/PKCS5Padding";

	/**
	 * 32 位小写十六进制 MD5（UTF-8）
	 */
	public static String md5Hex(String s) {
		// Null is hashed as the empty string, so null and "" give the same digest.
		return DigestUtils.md5Hex(s == null ? "" : s);
	}

	/**
	 * 32 位小写十六进制 MD5（UTF-8）
	 */
	public static String toMD5(String s) {
		return md5Hex(s);
	}

	/**
	 * UTF-8 字节的 Base64
	 */
	public static String toBase64(String s) {
		return Base64.encodeBase64String((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * DES 加密后 Base64（通用密钥）
	 */
	public static String desEncryptBase64(String s) {
		return desEncrypt(s, key("encoders.des.key"));
	}

	/**
	 * DES 加密后 Base64（工资密钥）
	 */
	public static String desEncryptBase64Salary(String s) {
		return desEncrypt(s, key("encoders.des.salaryKey"));
	}

	/**
	 * desEncryptBase64Salary 的逆运算；空串返回空串
	 */
	public static String desDecryptFromBase64Salary(String s) {
		return desDecrypt(s, key("encoders.des.salaryKey"));
	}

	private static byte[] key(String name) {
		String k = GlobalConfig.get().getString(name, "");
		if (k == null || k.isEmpty())
			throw new IllegalStateException("Setting " + name + " is empty");
		// Arrays.copyOf cuts the UTF-8 bytes to the 8 that DES takes, or pads a shorter key with
		// zero bytes, so two settings that differ only after byte 8 give the same cipher.
		return Arrays.copyOf(k.getBytes(StandardCharsets.UTF_8), 8);
	}

	private static String desEncrypt(String s, byte[] key) {
		// Null is encrypted as the empty string and yields a full padding block, whereas
		// desDecrypt maps empty input straight to "".
		if (s == null)
			s = "";
		try {
			Cipher c = Cipher.getInstance(DES);
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return Base64.encodeBase64String(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("DES encrypt failed", e);
		}
	}

	private static String desDecrypt(String s, byte[] key) {
		if (s == null || s.isEmpty())
			return "";
		try {
			Cipher c = Cipher.getInstance(DES);
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
			// A bad padding from a wrong key or damaged text surfaces from doFinal and is rethrown
			// as IllegalStateException.
			return new String(c.doFinal(Base64.decodeBase64(s)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("DES decrypt failed", e);
		}
	}
}
