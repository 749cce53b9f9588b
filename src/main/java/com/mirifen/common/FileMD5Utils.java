/*
 * Computes a file's MD5 by streaming it in 8 KB chunks and hex-encoding the digest with MD5.hex.
 */
package com.mirifen.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件的 MD5
 */
public class FileMD5Utils {

	/** 小写十六进制；读不到文件时返回空串 */
	public static String getMd5ByFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return MD5.hex(md.digest());
		} catch (Exception e) {
			// Any failure, including a missing file, yields '' instead of a 32-character digest.
			return "";
		}
	}
}
