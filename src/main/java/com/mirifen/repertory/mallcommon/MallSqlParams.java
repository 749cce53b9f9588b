package com.mirifen.repertory.mallcommon;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * 商城新写的 SQL 用 ? 占位，参数由这里按顺序填入：
 * 数字原样，字符串加引号并转义，日期按 yyyy-MM-dd HH:mm:ss，null 为 NULL，集合展开为逗号分隔列表。
 * SQLExecutor 只收整句 SQL，所以参数在这里绑定后再交给它。
 */
public final class MallSqlParams {

	private MallSqlParams() {
	}

	public static String bind(String sql, Object... params) {
		if (params == null || params.length == 0) {
			return sql;
		}
		StringBuilder sb = new StringBuilder(sql.length() + params.length * 16);
		int p = 0;
		boolean inQuote = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
				sb.append(c);
			} else if (c == '?' && !inQuote) {
				if (p >= params.length) {
					throw new IllegalArgumentException("SQL has more ? than parameters: " + sql);
				}
				sb.append(literal(params[p++]));
			} else {
				sb.append(c);
			}
		}
		if (p != params.length) {
			throw new IllegalArgumentException("SQL has fewer ? than parameters: " + sql);
		}
		return sb.toString();
	}

	private static String literal(Object v) {
		if (v == null) {
			return "NULL";
		}
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte
				|| v instanceof BigDecimal) {
			return v.toString();
		}
		if (v instanceof Float || v instanceof Double) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return "NULL";
			}
			return BigDecimal.valueOf(d).toPlainString();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? "1" : "0";
		}
		if (v instanceof Date) {
			return quote(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v));
		}
		if (v instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Collection<?>) v) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(literal(o));
			}
			return sb.length() == 0 ? "NULL" : sb.toString();
		}
		return quote(v.toString());
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\'':
					sb.append("''");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\0':
					sb.append("\\0");
					break;
				default:
					sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}
}
