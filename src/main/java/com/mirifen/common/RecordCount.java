/*
 * Keeps per-key results in insertion order. Callers either add longs under a key or append values
 * to a per-key list, then read them back with the typed get or with getInteger. Both accumulators
 * write into the same map, so using the other one on a key replaces that key's value.
 */
package com.mirifen.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 按键分组计数 / 分组收集的 Map；T 为取值（get）时的类型
 */
public class RecordCount<T> extends LinkedHashMap<String, Object> {

	@Override
	@SuppressWarnings("unchecked")
	public T get(Object key) {
		return (T) super.get(key);
	}

	/** 键下的值转 Integer，没有时为 null */
	public Integer getInteger(String key) {
		Object v = super.get(key);
		if (v == null) {
			return null;
		}
		// Strings are trimmed and parsed, so "12 " gives 12, while non-numeric text throws
		// NumberFormatException.
		return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
	}

	/** 键下的数值累加 n */
	public Object putGroupAutoSumLong(String key, long n) {
		Object old = super.get(key);
		// A missing or non-numeric old value restarts the sum at n. For example, an old 5 with n =
		// 3 stores 8.
		return put(key, old instanceof Number ? ((Number) old).longValue() + n : n);
	}

	/** 值收进键下的列表 */
	@SuppressWarnings("unchecked")
	public List<Object> putGroupList(String key, Object value) {
		Object old = super.get(key);
		List<Object> list = old instanceof List ? (List<Object>) old : new ArrayList<Object>();
		list.add(value);
		put(key, list);
		return list;
	}
}
