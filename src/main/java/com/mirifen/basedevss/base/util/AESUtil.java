/*
 * Wraps Commons Codec Base64 decoding so that a null string yields an empty array.
 */
package com.mirifen.basedevss.base.util;

import org.apache.commons.codec.binary.Base64;

/**
 * AES 相关的编码辅助
 */
public class AESUtil {

	/**
	 * Base64 解码（null 得空数组）
	 */
	public static byte[] decodeBase64(String s) {
		return s == null ? new byte[0] : Base64.decodeBase64(s);
	}
}
