/*
 * Creates an object from a spec string naming a class and optional literal constructor arguments.
 * newInstance splits off the argument list, and parseArgs tokenizes it. Each public constructor
 * with the same number of parameters is tried in turn: convert coerces each token to that
 * constructor's parameter type, and the first constructor that accepts every token is used.
 */
package com.mirifen.basedevss.base.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 按类描述串实例化对象
 */
public class ClassUtils2 {

	/**
	 * 类描述串形如 "a.b.C" 或 "a.b.C(arg1, \"arg 2\")"：按参数个数选构造方法，参数按构造方法的
	 * 参数类型（String、int、long、double、boolean）转换。空串或类不存在时抛 IllegalArgumentException。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newInstance(String spec) {
		if (spec == null || spec.trim().isEmpty())
			throw new IllegalArgumentException("Empty class spec");
		String s = spec.trim();
		String className = s;
		List<String> args = new ArrayList<String>();
		int p = s.indexOf('(');
		// Requiring p > 0 means there must be a class name before the parenthesis; a spec that
		// begins with "(" is taken whole as a class name.
		if (p > 0) {
			if (!s.endsWith(")"))
				throw new IllegalArgumentException("Bad class spec: " + spec);
			className = s.substring(0, p).trim();
			args = parseArgs(s.substring(p + 1, s.length() - 1));
		}
		try {
			Class<?> clazz = Class.forName(className);
			for (Constructor<?> c : clazz.getConstructors()) {
				Class<?>[] types = c.getParameterTypes();
				if (types.length != args.size())
					continue;
				Object[] values = new Object[types.length];
				boolean ok = true;
				for (int i = 0; i < types.length && ok; i++) {
					values[i] = convert(args.get(i), types[i]);
					// A null conversion means the token does not fit this parameter type, so this
					// constructor is skipped and the next one with the same count is tried.
					ok = values[i] != null;
				}
				if (ok)
					return (T) c.newInstance(values);
			}
			throw new IllegalArgumentException("No constructor for class spec: " + spec);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't create instance of " + spec, e);
		}
	}

	/**
	 * Returns null for unsupported parameter types or unparsable numbers, and that null is the
	 * rejection signal, so a String parameter can never receive null. Boolean.valueOf never fails:
	 * any text other than "true" in any case gives false.
	 */
	private static Object convert(String v, Class<?> type) {
		try {
			if (type == String.class || type == Object.class)
				return v;
			if (type == int.class || type == Integer.class)
				return Integer.valueOf(v.trim());
			if (type == long.class || type == Long.class)
				return Long.valueOf(v.trim());
			if (type == double.class || type == Double.class)
				return Double.valueOf(v.trim());
			if (type == boolean.class || type == Boolean.class)
				return Boolean.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	// 逗号分隔；双引号内的逗号不拆，引号本身去掉，\ 转义下一个字符
	private static List<String> parseArgs(String s) {
		List<String> args = new ArrayList<String>();
		if (s.trim().isEmpty())
			return args;
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// A backslash copies the next character literally, so an escaped quote or comma stays
			// inside the current token.
			if (ch == '\\' && i + 1 < s.length()) {
				cur.append(s.charAt(++i));
			} else if (ch == '"') {
				quoted = !quoted;
				wasQuoted = true;
			} else if (ch == ',' && !quoted) {
				// Quoted tokens keep their spaces and unquoted ones are trimmed; for example a, "b
				// " yields "a" and "b ".
				args.add(wasQuoted ? cur.toString() : cur.toString().trim());
				cur.setLength(0);
				wasQuoted = false;
			} else if (quoted || !Character.isWhitespace(ch) || cur.length() > 0) {
				cur.append(ch);
			}
		}
		args.add(wasQuoted ? cur.toString() : cur.toString().trim());
		return args;
	}
}
