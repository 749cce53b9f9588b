/*
 * Day-level date arithmetic on yyyy-MM-dd text using Calendar in the default time zone. day parses
 * the first ten characters and format writes a date back in the same form. The public methods add
 * days or months or find week bounds on top of these two. Text that cannot be parsed throws
 * IllegalArgumentException.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算，日期串为 yyyy-MM-dd（更长的串只取前 10 位）
 */
public class TimeUtils {

	private static final String DAY = "yyyy-MM-dd";

	private static Calendar day(String date) {
		try {
			Calendar c = Calendar.getInstance();
			// A new SimpleDateFormat is built per call, so none is shared. Text shorter than ten
			// characters is reported as a bad date, and the default lenient parsing rolls a 30th
			// of February into March.
			c.setTime(new SimpleDateFormat(DAY).parse(date.trim().substring(0, 10)));
			return c;
		} catch (Exception e) {
			throw new IllegalArgumentException("bad date: " + date);
		}
	}

	private static String format(Calendar c) {
		return new SimpleDateFormat(DAY).format(c.getTime());
	}

	/** a 减 b 的天数 */
	public static long getDaysDiff(String a, String b) {
		long ms = day(a).getTimeInMillis() - day(b).getTimeInMillis();
		// Rounding instead of truncating absorbs a daylight-saving hour, so a 23-hour gap still
		// counts as 1 day.
		return Math.round(ms / 86400000.0);
	}

	/** 今天加 n 天 */
	public static String getTomorrowDay(int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DATE, n);
		return format(c);
	}

	/** date 加 n 天 */
	public static String getOtherDaySimple(String date, int n) {
		Calendar c = day(date);
		c.add(Calendar.DATE, n);
		return format(c);
	}

	/** yyyy-MM 加 n 个月，结果 yyyy-MM */
	public static String getOtherMonth(String yearMonth, int n) {
		String[] p = yearMonth.trim().split("-");
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() zeroes the other fields so only year and month count. Input months are 1-based
		// and Calendar months are 0-based, so month 12 plus 1 rolls into month 01 of the next
		// year.
		c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, 1);
		c.add(Calendar.MONTH, n);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	public static String getMonthFirstDay(int year, int month) {
		return DateUtils.getFirstDay(year, month);
	}

	public static String getMonthLastDay(int year, int month) {
		return DateUtils.getLastDay(year, month);
	}

	/** date 所在周（周一开始）的周一 */
	public static String getMondayOFWeekOneDay(String date) {
		Calendar c = day(date);
		int dow = c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Sunday steps back 6 days and every
		// other day steps back dow - 2, so Wednesday (4) moves back 2.
		c.add(Calendar.DATE, dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow);
		return format(c);
	}

	/** date 所在周（周一开始）的周日 */
	public static String getSundayOFWeekNowOneDay(String date) {
		// Starts from the Monday above and adds six days, so both methods agree on the week.
		Calendar c = day(getMondayOFWeekOneDay(date));
		c.add(Calendar.DATE, 6);
		return format(c);
	}
}
