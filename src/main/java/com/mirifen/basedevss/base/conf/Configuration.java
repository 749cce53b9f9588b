package com.mirifen.basedevss.base.conf;

import java.util.LinkedHashMap;

/**
 * 配置: key -> value map (values as read from the properties file) with typed getters.
 * A getter returns its default when the key is missing or its value is empty or unreadable.
 */
public class Configuration extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		Object v = get(key);
		return v == null ? def : v.toString();
	}

	/**
	 * Returns a long despite the name. A decimal such as "12.5" or a value outside the long range
	 * gives def.
	 */
	public long getInt(String key, long def) {
		String v = getString(key, null);
		if (v == null || v.trim().isEmpty())
			return def;
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean getBoolean(String key, boolean def) {
		String v = getString(key, null);
		if (v == null || v.trim().isEmpty())
			return def;
		v = v.trim();
		// Only a missing or blank value gives def. Any other text gives false, e.g. "no" or "abc".
		return "true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v);
	}
}
