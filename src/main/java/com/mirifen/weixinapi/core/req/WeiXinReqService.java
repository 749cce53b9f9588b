package com.mirifen.weixinapi.core.req;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.annotation.ReqType;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.model.WeixinReqParam;
import com.mirifen.weixinapi.core.util.WeiXinConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Sends requests to the WeChat interfaces. The base address comes from the setting
 * wechat.api.base (the real one is https://api.weixin.qq.com).
 */
public class WeiXinReqService {

	/**
	 * Read once when the class loads. Changing the setting later has no effect.
	 */
	public static final String API_BASE = GlobalConfig.get().getString("wechat.api.base", "https://api.weixin.qq.com");

	/** ReqType value -> {method, path}; the access token is added as a query parameter. */
	private static final Map<String, String[]> REQ = new HashMap<String, String[]>();
	static {
		REQ.put("groupsGet", new String[] { WeiXinConstant.REQUEST_GET, "/cgi-bin/groups/get" });
		REQ.put("getGetcolors", new String[] { WeiXinConstant.REQUEST_GET, "/card/getcolors" });
		// This path already has a query, so url() appends the token with "&" instead of "?".
		REQ.put("getGetticket", new String[] { WeiXinConstant.REQUEST_GET, "/cgi-bin/ticket/getticket?type=wx_card" });
		REQ.put("kfcustomSend", new String[] { WeiXinConstant.REQUEST_POST, "/cgi-bin/message/custom/send" });
		REQ.put("setIndustry", new String[] { WeiXinConstant.REQUEST_POST, "/cgi-bin/template/api_set_industry" });
		REQ.put("addTemplate", new String[] { WeiXinConstant.REQUEST_POST, "/cgi-bin/template/api_add_template" });
	}

	private static final WeiXinReqService instance = new WeiXinReqService();

	private WeiXinReqService() {
	}

	public static WeiXinReqService getInstance() {
		return instance;
	}

	/**
	 * Sends the request its ReqType names and returns the answer as JSON, whatever its errcode.
	 */
	public JSONObject doWeinxinReqJson(WeixinReqParam param) throws WexinReqException {
		ReqType type = param.getClass().getAnnotation(ReqType.class);
		// A class without ReqType, or with a name missing from REQ, is rejected before any request
		// is sent.
		String[] req = type == null ? null : REQ.get(type.value());
		if (req == null) {
			throw new WexinReqException("unknown request: " + param.getClass().getName());
		}
		// A null token adds no access_token parameter.
		String url = url(req[1], param.getAccess_token());
		// A POST body is the whole parameter object as JSON. A GET sends no body.
		String s = WeiXinConstant.REQUEST_POST.equals(req[0]) ? post(url, JsonUtils.toJson(param, false)) : get(url);
		// errcode is not checked here. Pass the text through check to have errors thrown.
		return JSONObject.fromObject(s);
	}

	/** Full address of a WeChat interface path, with the access token appended when given. */
	public static String url(String path, String accessToken) {
		String u = API_BASE + path;
		if (accessToken != null) {
			// For example, "/card/getcolors" becomes API_BASE + "/card/getcolors?access_token=T".
			// "/cgi-bin/ticket/getticket?type=wx_card" gets "&access_token=T".
			u += (u.indexOf('?') >= 0 ? "&" : "?") + "access_token=" + accessToken;
		}
		return u;
	}

	/** Throws when the answer carries a non-zero errcode. */
	public static JSONObject check(String s) throws WexinReqException {
		JSONObject o = JSONObject.fromObject(s);
		// A missing errcode, or errcode 0, passes.
		if (o.has(WeiXinConstant.RETURN_ERROR_INFO_CODE) && o.getInt(WeiXinConstant.RETURN_ERROR_INFO_CODE) != 0) {
			throw new WexinReqException(o.optString(WeiXinConstant.RETURN_ERROR_INFO_CODE) + ":" + o.optString(WeiXinConstant.RETURN_ERROR_INFO_MSG));
		}
		return o;
	}

	public static String get(String url) throws WexinReqException {
		return new String(send(url, "GET", null, null), StandardCharsets.UTF_8);
	}

	public static String post(String url, String body) throws WexinReqException {
		return new String(send(url, "POST", body.getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8"), StandardCharsets.UTF_8);
	}

	/**
	 * Sends one request and returns the answer body; any I/O failure becomes WexinReqException. When
	 * WeChat answers that the access token is invalid, it is sent once more with a new token.
	 */
	public static byte[] send(String url, String method, byte[] body, String contentType) throws WexinReqException {
		byte[] answer = request(url, method, body, contentType);
		String again = renewedUrl(url, new String(answer, StandardCharsets.UTF_8));
		// At most one retry. The second answer is returned as it is, even if it is 40001 again.
		return again == null ? answer : request(again, method, body, contentType);
	}

	/**
	 * url with a new access token (WeixinEntity.renewAccessToken) when answer is WeChat's errcode 40001
	 * to the access token url carries; null otherwise.
	 */
	public static String renewedUrl(String url, String answer) {
		int i = url.indexOf("access_token=");
		// A quick substring test skips JSON parsing for most answers. Only URLs that carry a token
		// can be renewed.
		if (i < 0 || answer == null || !answer.contains("40001")) {
			return null;
		}
		try {
			// The full parse keeps a body that merely contains "40001" from causing a renewal.
			// Non-JSON answers fall into the catch and give null.
			if (JSONObject.fromObject(answer).optInt(WeiXinConstant.RETURN_ERROR_INFO_CODE) != 40001) {
				return null;
			}
		} catch (RuntimeException e) {
			return null;
		}
		i += "access_token=".length();
		// The token runs from after "access_token=" up to the next "&" or to the end of the URL.
		int end = url.indexOf('&', i) < 0 ? url.length() : url.indexOf('&', i);
		String token = WeixinEntity.renewAccessToken(url.substring(i, end));
		// If no new token is found, this returns null and the first answer is kept.
		return token.isEmpty() ? null : url.substring(0, i) + token + url.substring(end);
	}

	private static byte[] request(String url, String method, byte[] body, String contentType) throws WexinReqException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect timeout is 10 s and read timeout is 30 s. Without them, a stalled call could
			// block forever.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// For status 400 and above, the error stream is read so WeChat's JSON error body comes
			// back instead of an IOException. A null stream gives an empty body.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[8192];
				int n;
				// read returns -1 at the end of the stream. The buffer is never empty, so > 0
				// stops only there.
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			return buf.toByteArray();
		} catch (IOException e) {
			// The token is masked so it never appears in exception messages or logs.
			throw new WexinReqException("request failed: " + url.replaceAll("access_token=[^&]*", "access_token=***"), e);
		} finally {
			if (conn != null) {
				// Runs on every path, including failures.
				conn.disconnect();
			}
		}
	}
}
