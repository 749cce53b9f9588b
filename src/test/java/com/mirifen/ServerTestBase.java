package com.mirifen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.web.JettyServer;

/**
 * Starts the server once per test run as the README's start does (settings from mirifen.properties,
 * on a free port) and gives the tests HTTP calls and database access.
 */
public abstract class ServerTestBase {

	/**
	 * Null until startServer has run once. It also serves as the started-once flag, so every test
	 * class in the JVM shares one server.
	 */
	protected static String base;
	/** the database the run uses: mirifen, or -Dtest.db=… (bin/schema with DB=… loads it) */
	protected static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/" + System.getProperty("test.db", "mirifen");
	private static Connection db;

	@BeforeClass
	public static void startServer() throws Exception {
		// JUnit runs this @BeforeClass for every subclass. Only the first one starts a server.
		if (base != null)
			return;
		// Opened before the server starts, with root and an empty password, so a missing database
		// fails the run before any port is taken.
		db = DriverManager.getConnection(DB_URL, "root", "");
		int port = freePort();
		File conf = File.createTempFile("mirifen-test", ".properties");
		conf.deleteOnExit();
		// free ports for the server and its web services, so test runs side by side don't collide
		String dbSetting = "mysql/127.0.0.1:3306/" + System.getProperty("test.db", "mirifen") + "/root/";
		// All four database settings point at the one test database, so the tests read what the
		// server writes. Each freePort() was free only when checked, because its socket is closed
		// before the server binds.
		Files.write(conf.toPath(), ("service.user.db=" + dbSetting + "\nread.service.user.db=" + dbSetting
				+ "\nservice.history.db=" + dbSetting + "\nread.service.sensor.db=" + dbSetting + "\nserver.port=" + port + "\nserver.port.webservice=" + freePort()
				+ "\nserver.address.webservice.wms=http://127.0.0.1:" + freePort() + "/WmsServer/Webservice\n")
				.getBytes(StandardCharsets.UTF_8));
		JettyServer.start(new String[] { "-c", "file://" + conf.getAbsolutePath() });
		base = "http://127.0.0.1:" + port + "/";
	}

	/**
	 * Port 0 lets the OS pick a free port, and the socket is closed again on return.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** GET base+path (path holds the query), the answer's body. */
	protected static String get(String path) throws Exception {
		return call(path, null, null);
	}

	/** POST of a body (form fields when contentType is null). */
	protected static String post(String path, String body, String contentType) throws Exception {
		return call(path, body == null ? "" : body, contentType == null ? "application/x-www-form-urlencoded" : contentType);
	}

	/** POST of a JSON body as the v2 and channel servlets read it (Content-Type exactly mirifen/postjson). */
	protected static String postJson(String path, String body) throws Exception {
		return call(path, body, "mirifen/postjson");
	}

	private static String call(String path, String body, String contentType) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			// mirifen/postjson goes out with no charset suffix because the servlets match it
			// exactly. Every other type gets "; charset=UTF-8".
			c.setRequestProperty("Content-Type", contentType.equals("mirifen/postjson") ? contentType : contentType + "; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// An answer of 400 or more is read from the error stream, so error bodies are returned
		// rather than thrown. With no body, the stream is null and "" comes back.
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(buf);
		return buf.toString("UTF-8");
	}

	/**
	 * The body of a GET of a link the server gave: its path on this server (the links' host and port are
	 * those of mirifen.properties). Fails unless the answer is HTTP 200.
	 */
	protected static byte[] download(String link) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + link.replaceFirst("^(https?://[^/]+)?/", "")).openConnection();
		org.junit.Assert.assertEquals(link, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	protected static JSONObject json(String s) {
		return JSON.parseObject(s);
	}

	/** Runs one statement with parameters. */
	protected static int sql(String sql, Object... params) throws Exception {
		// Parameters are bound 1-based in the order given. The result is the count of rows
		// changed.
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}

	/** The first column of the first row, or null. */
	protected static Object one(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read. A SQL NULL in its first column also returns null,
				// the same as no row.
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** Seeds an ERP user and signs in as it: the ticket. */
	protected static String signIn() throws Exception {
		// "replace into" overwrites row 900001 on every call, so seeding can repeat. The ticket is
		// null when the login is refused.
		sql("replace into t_users(USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,USER_TYPE) values('900001','tester','Tester','pw',1)");
		return json(get("user/login?USER_NAME=tester&USER_PASSWORD=pw")).getString("ticket");
	}
}
