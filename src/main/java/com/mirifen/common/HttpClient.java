/*
 * Encodes a parameter map as a form body and posts it through HttpRequest.send.
 */
package com.mirifen.common;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST
 */
public class HttpClient {

	/** 参数按 application/x-www-form-urlencoded 发送，返回响应正文；连不上时返回空串 */
	public static String post(String url, Map<String, String> params) {
		// Pairs are joined with '&' in map iteration order, and a null value becomes empty; for
		// example, {a: 'x y', b: null} gives 'a=x+y&b='.
		StringBuilder sb = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		// With null or empty params, an empty form body is still sent.
		return HttpRequest.send(url, "POST", sb.toString(), null);
	}
}
