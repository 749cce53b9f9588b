/*
 * Generates numeric ids and random digit or alphanumeric strings from one shared SecureRandom, and
 * pads numbers with zeros.
 */
package com.mirifen.basedevss.base.util;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 随机数与编号工具
 */
public class RandomUtils {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String NUMS = "0123456789";
	private static final String MIX = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	// 同一毫秒内的序号，起点随机
	private static final AtomicLong SEQ = new AtomicLong(RANDOM.nextInt(1 << 20));

	/**
	 * 生成正的 long 编号：毫秒时间左移 20 位，低 20 位为递增序号，进程内不重复
	 */
	public static long generateId() {
		// Millis fill the high bits and the counter, masked to 20 bits, fills the low ones; for
		// example, counter 5 at millis 3 gives (3 << 20) | 5 = 3145733. The counter wraps every
		// 1,048,576 calls.
		return (System.currentTimeMillis() << 20) | (SEQ.incrementAndGet() & 0xFFFFFL);
	}

	/**
	 * generateId() 的字符串形式
	 */
	public static String generateStrId() {
		return String.valueOf(generateId());
	}

	/**
	 * length 位随机数字串
	 */
	public static String generateNumString(int length) {
		return random(NUMS, length);
	}

	/**
	 * length 位随机字母数字串
	 */
	public static String generateMixString(int length) {
		return random(MIX, length);
	}

	/**
	 * length 个 "0" 组成的串
	 */
	public static String generateZeroString(int length) {
		StringBuilder sb = new StringBuilder();
		// A length of zero or less gives an empty string.
		for (int i = 0; i < length; i++)
			sb.append('0');
		return sb.toString();
	}

	/**
	 * 数字左补 0 到 length 位，超长不截断，如 toFixdLengthString(5, 2) 得 "05"
	 */
	public static String toFixdLengthString(long num, int length) {
		StringBuilder sb = new StringBuilder(String.valueOf(num));
		while (sb.length() < length)
			sb.insert(0, '0');
		return sb.toString();
	}

	private static String random(String chars, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}
}
