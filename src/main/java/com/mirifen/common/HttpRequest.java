/*
 * Thin wrappers over HttpURLConnection. Every public request method funnels into send, which sets
 * timeouts and optional Basic authorization, picks a content type from the body's first character,
 * and returns the response text. The helpers differ only in method, headers and how the text is
 * wrapped; the JsonParams variants treat an empty reply as an empty object. getBodyString and
 * getRemoteHost read incoming servlet requests instead.
 */
package com.mirifen.common;

import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.weixinapi.core.req.WeiXinReqService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * 简单的 HTTP(S) 请求，返回响应正文；连不上时返回空串
 */
public class HttpRequest {

	/**
	 * Milliseconds, applied separately to connect and to read.
	 */
	private static final int TIMEOUT = 15000;

	/** GET url?param */
	public static String get(String url, String param) {
		String u = param == null || param.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + param;
		return send(u, "GET", null, null);
	}

	/** POST，正文以 { 或 [ 开头按 JSON 发，否则按表单发 */
	public static String post(String url, String body) {
		return send(url, "POST", body, null);
	}

	/** POST，同 post；微信说 access_token 无效（40001）时换新 token 再发一次 */
	public static String httpsPost(String url, String body) {
		String s = send(url, "POST", body, null);
		// A non-null url from renewedUrl triggers exactly one resend with the same body, and that
		// second result is returned unchecked.
		String again = WeiXinReqService.renewedUrl(url, s);
		return again == null ? s : send(again, "POST", body, null);
	}

	/** 带 Basic 认证（authCode 为 Base64 的 "用户:密码"）的请求，响应为 JSON */
	public static JsonParams httpsBasic(String url, String authCode, String method) {
		String s = send(url, method, null, "Basic " + authCode);
		// Empty text, from a failure or an empty reply, maps to an empty JsonParams.
		return s.isEmpty() ? new JsonParams() : new JsonParams(s);
	}

	/** 带 Basic 认证 POST JSON，响应为 JSON */
	public static JsonParams httpsBasicPost(String url, String authCode, String json) {
		String s = send(url, "POST", json, "Basic " + authCode);
		return s.isEmpty() ? new JsonParams() : new JsonParams(s);
	}

	/** 向 GrowingIO 的用户接口 POST JSON，返回响应正文 */
	public static String httpsGrowingIOPost(String url, String json) {
		return send(url, "POST", json, null);
	}

	/** 把 JSON 通知 POST 给对接的 ERP，返回响应正文 */
	public static String postErp(String url, String json) {
		return send(url, "POST", json, null);
	}

	public static String getBodyString(BufferedReader reader) {
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are appended without separators, so the line breaks are lost.
				sb.append(line);
			}
		} catch (Exception e) {
			// 读到哪里算哪里
		}
		return sb.toString();
	}

	/** 客户端 IP：先取 X-Forwarded-For / X-Real-IP，再取 remoteAddr */
	public static String getRemoteHost(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip == null || ip.isEmpty() || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("X-Real-IP");
		}
		if (ip == null || ip.isEmpty() || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		// X-Forwarded-For is returned as the header holds it, which may be a comma-separated list.
		return ip == null ? "" : ip;
	}

	static String send(String url, String method, String body, String authorization) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (authorization != null) {
				conn.setRequestProperty("Authorization", authorization);
			}
			// GET never writes a body, even if one is given.
			if (body != null && !"GET".equalsIgnoreCase(method)) {
				String t = body.trim();
				// The trimmed first character decides: '{"a":1}' goes as JSON, 'a=1&b=2' as form.
				boolean json = t.startsWith("{") || t.startsWith("[");
				conn.setRequestProperty("Content-Type", json ? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded;charset=UTF-8");
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			// Error statuses are read from the error stream, so their body is returned just like a
			// success body.
			InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
			// getErrorStream can be null when the server sent no body.
			if (in == null) {
				return "";
			}
			try (in) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
				return new String(bos.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// A bad URL, a timeout and an I/O error all return ''.
			return "";
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early returns.
				conn.disconnect();
			}
		}
	}
}
