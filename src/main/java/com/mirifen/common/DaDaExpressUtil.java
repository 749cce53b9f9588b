/*
 * Turns a map or a list of maps into JSON text with fastjson, for passing as business parameters.
 */
package com.mirifen.common;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

/**
 * 达达快递接口的业务参数（JSON 文本）
 */
public class DaDaExpressUtil {

	public static String toJson(Map<String, Object> map) {
		return JSON.toJSONString(map);
	}

	public static String toJson(List<Map<String, Object>> list) {
		return JSON.toJSONString(list);
	}
}
