/*
 * Skips entries with a null key or value. On a status of 400 or more it throws an IOException
 * carrying the status, message and body, and it always disconnects.
 */
package com.taobao.api.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the Taobao open-platform SDK's WebUtils (com.taobao.api, not on Maven Central):
 * only doPost(url, params, connectTimeout, readTimeout), which POSTs the parameters as an
 * application/x-www-form-urlencoded UTF-8 form and returns the response body.
 */
public abstract class WebUtils {

	public static String doPost(String url, Map<String, String> params, int connectTimeout, int readTimeout) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		try {
			try (OutputStream out = conn.getOutputStream()) {
				out.write(query.toString().getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						bos.write(buf, 0, n);
					}
				}
				String body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
				if (code >= 400) {
					throw new IOException(code + " " + conn.getResponseMessage() + ": " + body);
				}
				return body;
			}
		} finally {
			conn.disconnect();
		}
	}
}
