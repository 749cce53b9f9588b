/*
 * Joins collections or arrays with a separator and splits strings on a literal separator. Every
 * split goes through the private split, which scans with indexOf, not a regex. splitList then
 * trims and drops empty pieces, while splitListContainsEmpty keeps them.
 */
package com.mirifen.basedevss.base.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 字符串拆分与拼接
 */
public class StringUtils2 {

	/**
	 * 用 sep 拼接各元素（null 作空串）
	 */
	public static String join(String sep, Collection<?> list) {
		StringBuilder sb = new StringBuilder();
		if (list == null)
			return "";
		boolean first = true;
		for (Object o : list) {
			if (!first)
				sb.append(sep);
			// A null element adds an empty piece, and the separator is still written before it, so
			// [a, null, b] joined with "," gives "a,,b".
			sb.append(o == null ? "" : o.toString());
			first = false;
		}
		return sb.toString();
	}

	public static String join(String sep, Object[] arr) {
		StringBuilder sb = new StringBuilder();
		if (arr == null)
			return "";
		for (int i = 0; i < arr.length; i++) {
			if (i > 0)
				sb.append(sep);
			sb.append(arr[i] == null ? "" : arr[i].toString());
		}
		return sb.toString();
	}

	/**
	 * 同 join，跳过 null 与空白元素
	 */
	public static String joinIgnoreBlank(String sep, Collection<?> list) {
		List<Object> l = new ArrayList<Object>();
		if (list != null) {
			for (Object o : list) {
				// Blank means empty after trim, so "  " is dropped along with null before the
				// plain join runs.
				if (o != null && !o.toString().trim().isEmpty())
					l.add(o);
			}
		}
		return join(sep, l);
	}

	/**
	 * 按 sep（按字面，非正则）拆分，trim 为 true 时去两端空白；去掉空元素
	 */
	public static List<String> splitList(String s, String sep, boolean trim) {
		List<String> l = new ArrayList<String>();
		for (String p : split(s, sep)) {
			if (trim)
				p = p.trim();
			if (!p.isEmpty())
				l.add(p);
		}
		return l;
	}

	public static String[] splitArray(String s, String sep, boolean trim) {
		List<String> l = splitList(s, sep, trim);
		return l.toArray(new String[l.size()]);
	}

	/**
	 * 按 sep（按字面）拆分，保留空元素，如 "a@@b" 得 [a, , b]
	 */
	public static List<String> splitListContainsEmpty(String s, String sep) {
		return split(s, sep);
	}

	/**
	 * 保留两位小数
	 */
	public static String doubleFormat(double d) {
		return new DecimalFormat("0.00").format(d);
	}

	private static List<String> split(String s, String sep) {
		List<String> l = new ArrayList<String>();
		if (s == null || s.isEmpty())
			return l;
		// With no separator the whole string is one piece; this also keeps indexOf("") from
		// matching at the same position forever.
		if (sep == null || sep.isEmpty()) {
			l.add(s);
			return l;
		}
		int from = 0;
		int i;
		// Each match ends a piece and the scan restarts after the separator, so "a@@b" on "@"
		// gives a, "", b; the tail after the last match is always added, even when empty.
		while ((i = s.indexOf(sep, from)) >= 0) {
			l.add(s.substring(from, i));
			from = i + sep.length();
		}
		l.add(s.substring(from));
		return l;
	}
}
