/*
 * Formats, parses and does arithmetic on dates held as strings, Date objects or epoch
 * milliseconds. Most string inputs go through the private parse, which tries PARSE_FORMATS
 * strictly, then leniently, and returns null on failure. Callers turn that null into "", 0 or an
 * empty list instead of throwing. Each call builds a fresh SimpleDateFormat and Calendar in the
 * default time zone, so no formatter state is shared between threads, and dayStart truncates to
 * midnight for the day-based comparisons.
 */
package com.mirifen.basedevss.base.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具
 * 日期串默认格式 "yyyy-MM-dd"，时间串默认格式 "yyyy-MM-dd HH:mm:ss"
 */
public class DateUtils {

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// 解析日期串时依次尝试的格式（长的在前）
	private static final String[] PARSE_FORMATS = {
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM"
	};

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1; Sunday is 1 there, so index 0 is Sunday.
	 */
	private static final String[] SHORT_WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String now() {
		return formatDate(new Date(), DATE_TIME_FORMAT);
	}

	/**
	 * 当前时间，按给定格式
	 */
	public static String now(String format) {
		return formatDate(new Date(), format);
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String date() {
		return formatDate(new Date(), DATE_FORMAT);
	}

	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 日期 yyyy-MM-dd
	 */
	public static String formatDate(Date date) {
		return formatDate(date, DATE_FORMAT);
	}

	/**
	 * 毫秒数转日期 yyyy-MM-dd
	 */
	public static String formatDate(long millis) {
		return formatDate(new Date(millis), DATE_FORMAT);
	}

	public static String formatDate(Date date, String format) {
		// A null date gives an empty string, which is how the string-taking wrappers report
		// unparsable input.
		if (date == null)
			return "";
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 日期串按新格式输出；解析不了时返回空串
	 */
	public static String formatDate(String date, String format) {
		// Accepts any layout in PARSE_FORMATS, including unpadded ones, so a slash-separated date
		// with single-digit month and day can be rewritten in the dash layout.
		return formatDate(parse(date), format);
	}

	/**
	 * 日期串按中文格式输出，如 formatDateChina("2019-01-02", "MM月dd日") 得 "01月02日"
	 */
	public static String formatDateChina(String date, String format) {
		// Same path as formatDate(String, String); the Chinese characters come only from the
		// format passed in.
		return formatDate(parse(date), format);
	}

	/**
	 * 中文日期 yyyy年MM月dd日
	 */
	public static String formatDateCh(Date date) {
		return formatDate(date, "yyyy年MM月dd日");
	}

	/**
	 * 时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateAndTime(Date date) {
		return formatDate(date, DATE_TIME_FORMAT);
	}

	/**
	 * 毫秒数转 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateAndTime(long millis) {
		return formatDate(new Date(millis), DATE_TIME_FORMAT);
	}

	/**
	 * 按格式严格校验日期串
	 */
	public static boolean checkDate(String date, String format) {
		if (date == null || date.isEmpty())
			return false;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Non-lenient so that out-of-range fields such as month 13 fail instead of rolling over,
		// and the index check rejects trailing text the parser would otherwise ignore.
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = sdf.parse(date, pos);
		return d != null && pos.getIndex() == date.length();
	}

	/**
	 * 日期串转毫秒数；解析不了时返回 0
	 */
	public static long dateToTimestamp(String date) {
		return getLongDateFromDateString(date);
	}

	/**
	 * 日期串转毫秒数；解析不了时返回 0
	 */
	public static long getLongDateFromDateString(String date) {
		Date d = parse(date);
		return d == null ? 0L : d.getTime();
	}

	/**
	 * 日期串转 Date，自动识别常见格式；解析不了时返回 null
	 */
	public static Date getDateFromString(String date) {
		return parse(date);
	}

	/**
	 * 日期串按给定格式转 Date；解析不了时返回 null
	 */
	public static Date getDateFromString(String date, String format) {
		if (date == null || date.isEmpty())
			return null;
		try {
			// Unlike checkDate this is lenient and stops at the end of the match, so rolled-over
			// fields and trailing text are accepted.
			return new SimpleDateFormat(format).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getAddDateByDay(Date date, int days, String format) {
		return add(date, Calendar.DATE, days, format);
	}

	public static String getAddDateByDay(String date, int days, String format) {
		return add(parse(date), Calendar.DATE, days, format);
	}

	public static String getAddDateByHour(Date date, int hours, String format) {
		return add(date, Calendar.HOUR_OF_DAY, hours, format);
	}

	public static String getAddDateByHour(String date, int hours, String format) {
		return add(parse(date), Calendar.HOUR_OF_DAY, hours, format);
	}

	public static String getAddDateBySecond(Date date, int seconds, String format) {
		return add(date, Calendar.SECOND, seconds, format);
	}

	public static String getAddDateBySecond(String date, int seconds, String format) {
		return add(parse(date), Calendar.SECOND, seconds, format);
	}

	/**
	 * 两日期相差天数（end - begin），只看日期部分
	 */
	public static long getDateDiff(String begin, String end) {
		Date b = parse(begin);
		Date e = parse(end);
		if (b == null || e == null)
			return 0;
		// Both ends are truncated to midnight, and the difference is rounded rather than
		// truncated, so a 23- or 25-hour day across a daylight-saving change still counts as one.
		return Math.round((dayStart(e).getTimeInMillis() - dayStart(b).getTimeInMillis()) / 86400000.0);
	}

	/**
	 * 两时间相差秒数（end - begin）
	 */
	public static long getDateDiffSecond(String begin, String end) {
		Date b = parse(begin);
		Date e = parse(end);
		if (b == null || e == null)
			return 0;
		// Integer division truncates toward zero, so 1.5 s gives 1 and -1.5 s gives -1.
		return (e.getTime() - b.getTime()) / 1000L;
	}

	/**
	 * begin 到 end（含两端）的每一天，yyyy-MM-dd
	 */
	public static List<String> getDateList(String begin, String end) {
		List<String> list = new ArrayList<String>();
		Date b = parse(begin);
		Date e = parse(end);
		if (b == null || e == null)
			return list;
		Calendar c = dayStart(b);
		Calendar last = dayStart(e);
		// The end day is included; if end is before begin the loop never runs and the list is
		// empty.
		while (!c.after(last)) {
			list.add(formatDate(c.getTime(), DATE_FORMAT));
			c.add(Calendar.DATE, 1);
		}
		return list;
	}

	/**
	 * 某年某月第一天 yyyy-MM-dd
	 */
	public static String getFirstDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field so no current time of day leaks into the result; month is
		// 1-based here but 0-based in Calendar.
		c.clear();
		c.set(year, month - 1, 1);
		return formatDate(c.getTime(), DATE_FORMAT);
	}

	/**
	 * 日期所在月第一天 yyyy-MM-dd
	 */
	public static String getFirstDay(String date) {
		return getFirstDay(getYear(date), getMonth(date));
	}

	/**
	 * 某年某月最后一天 yyyy-MM-dd
	 */
	public static String getLastDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// getActualMaximum gives 28, 29, 30 or 31 for that month, so leap years are handled.
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		return formatDate(c.getTime(), DATE_FORMAT);
	}

	/**
	 * 日期所在月最后一天 yyyy-MM-dd
	 */
	public static String getLastDay(String date) {
		return getLastDay(getYear(date), getMonth(date));
	}

	/**
	 * 年份，日期串形如 yyyy-MM 或 yyyy-MM-dd
	 */
	public static int getYear(String date) {
		// Takes the text before the first '-' without validation; non-digit text throws
		// NumberFormatException.
		return Integer.parseInt(date.trim().split("-")[0]);
	}

	/**
	 * 月份 1-12，日期串形如 yyyy-MM 或 yyyy-MM-dd
	 */
	public static int getMonth(String date) {
		// A string with no '-' throws ArrayIndexOutOfBoundsException here.
		return Integer.parseInt(date.trim().split("-")[1]);
	}

	/**
	 * 星期序号：周一 1 … 周日 7
	 */
	public static int getWeekIndexOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; subtracting 1 and mapping Sunday's 0 to 7
		// gives Monday 1 through Sunday 7.
		int w = c.get(Calendar.DAY_OF_WEEK) - 1;
		return w == 0 ? 7 : w;
	}

	/**
	 * 星期简称：周一 … 周日
	 */
	public static String getShortWeekOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return SHORT_WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * date 之后（不含 date）第一个星期序号为 weekIndex（周一 1 … 周日 7）的日期，yyyy-MM-dd
	 */
	public static String getMinDate(String date, int weekIndex) {
		Date d = parse(date);
		if (d == null)
			return "";
		Calendar c = dayStart(d);
		// Steps at most seven days starting from the day after date, so a weekIndex of 1 to 7 is
		// always found, and the same weekday as date gives the date one week later. Any other
		// weekIndex leaves the result seven days ahead.
		for (int i = 0; i < 7; i++) {
			c.add(Calendar.DATE, 1);
			if (getWeekIndexOfDate(c.getTime()) == weekIndex)
				break;
		}
		return formatDate(c.getTime(), DATE_FORMAT);
	}

	private static String add(Date date, int field, int amount, String format) {
		if (date == null)
			return "";
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add carries into larger fields, so adding 25 hours moves the day forward by
		// one.
		c.add(field, amount);
		return formatDate(c.getTime(), format);
	}

	private static Calendar dayStart(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * 识别常见格式的日期串；整串须被某一格式用尽（允许 ".0" 之类的毫秒尾巴）
	 */
	private static Date parse(String date) {
		if (date == null)
			return null;
		String s = date.trim();
		int dot = s.indexOf('.');
		// Cuts a fractional-second tail such as ".0" from a value that contains a time, so
		// database timestamp strings match the second-precision formats; a dot with no ':' is left
		// in place.
		if (dot > 0 && s.indexOf(':') > 0)
			s = s.substring(0, dot);
		if (s.isEmpty())
			return null;
		for (String f : PARSE_FORMATS) {
			// The strict pass only tries formats whose pattern length equals the input's length,
			// which fits zero-padded input.
			if (f.length() != s.length())
				continue;
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(s, pos);
			if (d != null && pos.getIndex() == s.length())
				return d;
		}
		// 长度不标准的串（如 2019-1-2）
		for (String f : PARSE_FORMATS) {
			// The fallback is lenient and tries every format in order, so unpadded fields parse
			// and out-of-range values roll over; for example, month 13 becomes January of the next
			// year.
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(s, pos);
			if (d != null && pos.getIndex() == s.length())
				return d;
		}
		return null;
	}
}
