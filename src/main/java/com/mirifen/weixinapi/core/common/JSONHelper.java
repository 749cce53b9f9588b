/*
 * Static wrappers that pass JSON parsing and map serialization straight to JsonUtils, with false
 * as its second argument when writing.
 */
package com.mirifen.weixinapi.core.common;

import com.mirifen.basedevss.base.util.json.JsonUtils;

import java.util.Map;

/**
 * JSON conversions used around the WeChat calls.
 */
public class JSONHelper {

	public static <T> T fromJsonToObject(String json, Class<T> clazz) {
		return JsonUtils.fromJson(json, clazz);
	}

	public static String map2json(Map<?, ?> map) {
		return JsonUtils.toJson(map, false);
	}
}
