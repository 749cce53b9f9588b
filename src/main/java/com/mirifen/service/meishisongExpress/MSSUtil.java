/*
 * Static helpers for requests to a delivery platform: a city-to-code lookup with configurable
 * overrides, key sorting, a unique ticket, JSON writing, non-ASCII escaping, and an MD5 signature
 * over text plus key.
 */
package com.mirifen.service.meishisongExpress;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.util.Encoders;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 美食送(o3cloud)开放平台工具：城市编码、参数排序、票据、JSON、签名
 */
public class MSSUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * 城市名（可带“市”）转城市电话区号编码；设置 mss.city.code.&lt;城市&gt; 可覆盖，未知城市用 mss.city.code.default
	 */
	public static String getCityCode(String cityName) {
		// Every "市" is removed and the result trimmed, so "上海市" becomes "上海"; null is treated as
		// an empty name.
		String city = cityName == null ? "" : cityName.replace("市", "").trim();
		String def;
		switch (city) {
			case "北京": def = "010"; break;
			case "上海": def = "021"; break;
			case "天津": def = "022"; break;
			case "广州": def = "020"; break;
			case "深圳": def = "0755"; break;
			// Unknown names take the configured default, which itself falls back to "010".
			default: def = GlobalConfig.get().getString("mss.city.code.default", "010"); break;
		}
		// The per-city setting is looked up last, so it overrides both the built-in code and the
		// default.
		return GlobalConfig.get().getString("mss.city.code." + city, def);
	}

	public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
		// Returns a new map in ascending key order and leaves the input unchanged; a null key
		// throws NullPointerException.
		return new TreeMap<String, Object>(map);
	}

	//每次请求的唯一票据
	public static String getTicket() {
		// 36 characters, 32 hex digits and four hyphens, in upper case.
		return UUID.randomUUID().toString().toUpperCase();
	}

	public static String toJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (Exception e) {
			// Serialization errors become an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	//非 ASCII 字符转成 \\uXXXX
	public static String chineseToUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		// A null input throws NullPointerException here.
		for (char c : str.toCharArray()) {
			if (c > 127) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	//签名：MD5(json + secret)，小写十六进制
	public static String encryptToString(String str, String key) {
		return Encoders.md5Hex(str + key);
	}
}
