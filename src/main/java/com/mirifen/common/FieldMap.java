/*
 * Helpers for building single-entry ordered maps and for reading the last key of a map.
 */
package com.mirifen.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 列名到值的 Map
 */
public class FieldMap {

	public static Map<String, String> getMap(String field, String value) {
		// LinkedHashMap keeps insertion order, which getTailKey relies on.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(field, value);
		return map;
	}

	/** 最后一个键，空 Map 为 null */
	public static String getTailKey(Map<String, String> map) {
		String tail = null;
		if (map != null) {
			// Walks every key; a null map also yields null.
			for (String k : map.keySet()) {
				tail = k;
			}
		}
		return tail;
	}
}
