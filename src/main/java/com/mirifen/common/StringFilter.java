/*
 * Rejects text that contains quotes, semicolons, comment markers, backslashes or listed SQL
 * keywords, ignoring case.
 */
package com.mirifen.common;

import java.util.regex.Pattern;

/**
 * 请求参数的 SQL 注入过滤
 */
public class StringFilter {

	/**
	 * The \b word boundaries let "selection" pass, while "select 1" fails.
	 */
	private static final Pattern BAD = Pattern.compile(
			"'|\"|;|--|/\\*|\\*/|\\\\|\\b(select|insert|update|delete|drop|truncate|exec|union|alter|create)\\b",
			Pattern.CASE_INSENSITIVE);

	/** 不含引号、注释、分号和 SQL 关键字时为 true（空串为 true） */
	public static boolean validSql(String s) {
		return s == null || !BAD.matcher(s).find();
	}
}
