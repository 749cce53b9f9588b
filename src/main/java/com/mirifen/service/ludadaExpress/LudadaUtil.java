/*
 * Turns text into a Base64-encoded MD5 digest for request signing.
 */
package com.mirifen.service.ludadaExpress;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * 路达达签名工具
 */
public class LudadaUtil {

	/**
	 * UTF-8 文本取 MD5 摘要，再 Base64 编码
	 */
	public static String md5EncryptAndBase64(String str) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// The 16-byte digest always encodes to 24 characters ending in "==".
			return Base64.getEncoder().encodeToString(b);
		} catch (Exception e) {
			// Any failure, including a null input, surfaces as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
