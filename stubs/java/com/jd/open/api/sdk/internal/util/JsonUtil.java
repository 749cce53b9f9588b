package com.jd.open.api.sdk.internal.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the JD open-platform SDK's JsonUtil (com.jd.open.api.sdk, not on Maven Central):
 * only toJson(Object), which writes the object as JSON with Jackson.
 */
public class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
