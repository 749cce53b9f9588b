// Shared plumbing for the courier / marketplace / SMS stand-ins under stubs/java/stubs/<service>/
// (not a stand-in itself): each stand-in is a Jetty 8 handler that extends this class, and this
// class reads request bodies and form fields, writes answers and numbers waybills.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

public abstract class StandInBase extends AbstractHandler {

	protected static final ObjectMapper MAPPER = new ObjectMapper();

	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** Starts a Jetty server on port with the given stand-in as its only handler. */
	protected static Server serve(int port, StandInBase handler) throws Exception {
		Server server = new Server(port);
		server.setHandler(handler);
		server.start();
		return server;
	}

	/** One request: target is the path; body is the raw request body (UTF-8). */
	protected abstract void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception;

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {
		baseRequest.setHandled(true);
		String body = read(req.getInputStream());
		Map<String, String> form = new LinkedHashMap<String, String>();
		parseForm(req.getQueryString(), form);
		String ct = req.getContentType();
		if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
			parseForm(body, form);
		}
		try {
			answer(target, body, form, req, res);
		} catch (Exception e) {
			res.setStatus(500);
			write(res, "text/plain", String.valueOf(e));
		}
	}

	/** A new number, unique within this process, with the given prefix (e.g. a waybill number). */
	protected static String next(String prefix) {
		return prefix + SEQ.incrementAndGet();
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	protected static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty() || s.startsWith("{") || s.startsWith("[") || s.startsWith("<")) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0) {
				continue;
			}
			try {
				into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				into.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
	}

	protected static JsonNode json(String s) {
		try {
			return MAPPER.readTree(s == null || s.isEmpty() ? "{}" : s);
		} catch (Exception e) {
			return MAPPER.createObjectNode();
		}
	}

	protected static void write(HttpServletResponse res, String contentType, String text) throws IOException {
		res.setContentType(contentType + ";charset=UTF-8");
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		res.setContentLength(b.length);
		res.getOutputStream().write(b);
	}

	protected static void writeJson(HttpServletResponse res, Object value) throws IOException {
		write(res, "application/json", value instanceof String ? (String) value : MAPPER.writeValueAsString(value));
	}

	/** Builds a map from key, value, key, value, ... */
	protected static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	/** Posts body (JSON when it starts with { or [, else a form) to url; returns the answer body. */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		boolean json = body.startsWith("{") || body.startsWith("[");
		conn.setRequestProperty("Content-Type", (json ? "application/json" : "application/x-www-form-urlencoded") + ";charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = conn.getResponseCode();
		try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return in == null ? "" : read(in);
		} finally {
			conn.disconnect();
		}
	}
}
