package com.mirifen.common;

/**
 * 日期小工具
 */
public class DateUtil {

	/** 当前 unix 时间（秒） */
	public static long unixTime() {
		// Integer division truncates, so 1999 ms gives 1 s.
		return System.currentTimeMillis() / 1000;
	}
}
