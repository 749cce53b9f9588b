/*
 * Small string helpers that accept null: emptiness and digit checks, joining, random digit codes,
 * display width and masking of phone numbers.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.util.RandomUtils;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty.
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 空串，或页面传来的 "null" / "undefined"，都算空
	 */
	public static boolean isEmptyDisable(String s) {
		if (isEmpty(s)) {
			return true;
		}
		String t = s.trim();
		return "null".equalsIgnoreCase(t) || "undefined".equalsIgnoreCase(t);
	}

	public static boolean isNumeric(String s) {
		// Only ASCII digits pass, so -1, 1.5 and " 1" all fail.
		return s != null && !s.isEmpty() && s.matches("[0-9]+");
	}

	@SuppressWarnings("rawtypes")
	public static String joinString(List list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Object o : list) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(o);
			}
		}
		return sb.toString();
	}

	/**
	 * n 位数字随机串（验证码）
	 */
	public static String numRandom(int n) {
		return RandomUtils.generateNumString(n);
	}

	/**
	 * 字符串长度，中文（非 ASCII）字符按 2 计
	 */
	public static int String_length(String s) {
		if (s == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Every UTF-16 unit above 127 counts as 2, so "ab中" has length 4 and a character
			// outside the BMP counts as 4.
			len += s.charAt(i) > 127 ? 2 : 1;
		}
		return len;
	}

	/**
	 * 手机号打码：末尾 tailCount 位之前的 hideCount 位换成 *，如 mobileHideChar("13812345678", 4, 4) 为 138****5678
	 */
	public static String mobileHideChar(String mobile, int hideCount, int tailCount) {
		// Text no longer than tailCount comes back unmasked, and null becomes "".
		if (mobile == null || mobile.length() <= tailCount) {
			return mobile == null ? "" : mobile;
		}
		int end = mobile.length() - tailCount;
		// start is clamped at 0, so an oversized hideCount masks everything before the tail. For
		// example, ("12345", 9, 2) gives ***45.
		int start = Math.max(0, end - hideCount);
		StringBuilder sb = new StringBuilder(mobile.substring(0, start));
		for (int i = start; i < end; i++) {
			sb.append('*');
		}
		return sb.append(mobile.substring(end)).toString();
	}
}
