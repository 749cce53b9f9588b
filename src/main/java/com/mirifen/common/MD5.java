/*
 * MD5 helpers: sign digests a string's UTF-8 bytes, and hex renders any digest as lowercase hex.
 */
package com.mirifen.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	/** UTF-8 字节的 MD5，小写十六进制 */
	public static String sign(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Also reached for a null text, whose NullPointerException is wrapped.
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff stops sign extension, so byte -1 gives 'ff' and 10 gives '0a'.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
