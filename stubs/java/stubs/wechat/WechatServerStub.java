// Stand-in for the WeChat official-account / mini-program API server (api.weixin.qq.com), which
// cannot be reached here. The setting wechat.api.base points the code at it. It answers the calls
// the mall makes (access token, web authorisation, users, tags/groups, menu, media and material,
// template / customer-service / mass messages, QR code tickets, short links) the way the protocol
// describes, with no canned data: users and authorisation codes exist only once a test registers
// them, and every message sent is kept so a test can read it back.
//   start: WechatServerStub.start(port)   or   java stubs.wechat.WechatServerStub <port>
//   test controls: POST /stub/users (a user's JSON as cgi-bin/user/info gives it),
//   POST /stub/codes?code=..&openid=.. (an authorisation code for sns/* and jscode2session),
//   GET /stub/sent[?path=/cgi-bin/message/template/send] (what was sent, oldest first),
//   POST /stub/clear (forget what was sent). The same is reachable through the static methods.
package stubs.wechat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class WechatServerStub extends AbstractHandler {

	/** One call the code made: its path, query parameters and body. */
	public static class Sent {
		public final String path;
		public final Map<String, String> params;
		public final String body;

		Sent(String path, Map<String, String> params, String body) {
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public JSONObject json() {
			return JSONObject.fromObject(body);
		}
	}

	private static final Map<String, String> tokens = new HashMap<String, String>(); // access token -> appid
	private static final Map<String, String> userTokens = new HashMap<String, String>(); // web token -> openid
	private static final Map<String, String> refreshTokens = new HashMap<String, String>(); // refresh token -> openid
	private static final Map<String, String> codes = new HashMap<String, String>(); // code -> openid
	private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private static final Map<String, String> mediaNames = new HashMap<String, String>();
	private static final Map<String, String> mediaTypes = new HashMap<String, String>();
	private static final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	private static final List<String> massMsgIds = new ArrayList<String>();
	private static final List<Sent> sent = new ArrayList<Sent>();
	private static JSONArray menu;
	private static final AtomicLong ids = new AtomicLong(1000);

	public static Server start(int port) throws Exception {
		synchronized (WechatServerStub.class) {
			tokens.clear(); // a restarted WeChat knows none of the access tokens it gave before (40001)
		}
		Server server = new Server(port);
		server.setHandler(new WechatServerStub());
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18091).join();
	}

	// ---------------- test controls ----------------

	/** Registers a user (JSON as cgi-bin/user/info answers; openid required). */
	public static synchronized void addUser(String userJson) {
		JSONObject u = JSONObject.fromObject(userJson);
		users.put(u.getString("openid"), u);
	}

	/** Registers an authorisation code (web page or mini program login) of the user openid. */
	public static synchronized void addCode(String code, String openid) {
		codes.put(code, openid);
	}

	/** Everything sent so far, oldest first. */
	public static synchronized List<Sent> sent() {
		return new ArrayList<Sent>(sent);
	}

	/** What was sent to one path (e.g. /cgi-bin/message/template/send), oldest first. */
	public static synchronized List<Sent> sent(String path) {
		List<Sent> lst = new ArrayList<Sent>();
		for (Sent s : sent) {
			if (s.path.equals(path)) {
				lst.add(s);
			}
		}
		return lst;
	}

	public static synchronized void clearSent() {
		sent.clear();
	}

	// ---------------- protocol ----------------

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		baseRequest.setHandled(true);
		byte[] raw = readAll(req.getInputStream());
		Map<String, String> q = params(req);
		String path = req.getPathInfo() == null ? target : req.getPathInfo();
		synchronized (WechatServerStub.class) {
			if (path.startsWith("/cgi-bin/media/get")) {
				mediaGet(q, res);
				return;
			}
			Object answer = dispatch(path, q, raw, req.getContentType());
			res.setContentType("application/json;charset=utf-8");
			res.getOutputStream().write(answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object dispatch(String path, Map<String, String> q, byte[] raw, String contentType) {
		String body = new String(raw, StandardCharsets.UTF_8);
		if (path.startsWith("/stub/")) {
			return control(path, q, body);
		}
		if (path.equals("/cgi-bin/token")) {
			String appid = q.get("appid");
			// Any non-empty appid and secret get a token here, and grant_type is not read; the
			// WeChat server requires grant_type=client_credential and refuses a secret that does
			// not belong to the appid.
			if (empty(appid) || empty(q.get("secret"))) {
				return err(40013, "invalid appid");
			}
			String token = "ACCESS_" + UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, appid);
			// expires_in says 7200 seconds, but tokens here stay valid until the stub restarts;
			// WeChat stops accepting an access token once it has expired.
			return ok().element("access_token", token).element("expires_in", 7200);
		}
		if (path.equals("/sns/oauth2/access_token") || path.equals("/sns/jscode2session")) {
			String code = q.containsKey("code") ? q.get("code") : q.get("js_code");
			String openid = code == null ? null : codes.remove(code);
			if (openid == null) {
				return err(40029, "invalid code");
			}
			JSONObject u = users.get(openid);
			String unionid = u == null ? "" : u.optString("unionid", "");
			if (path.equals("/sns/jscode2session")) {
				// unionid is always present here, as "" when the registered user has none; WeChat
				// leaves the field out when no unionid applies.
				return new JSONObject().element("openid", openid).element("session_key", UUID.randomUUID().toString().replace("-", "")).element("unionid", unionid);
			}
			// scope is always snsapi_userinfo here; WeChat reports the scope the user actually
			// authorised, which may be snsapi_base.
			return webToken(openid).element("unionid", unionid);
		}
		if (path.equals("/sns/oauth2/refresh_token")) {
			String openid = refreshTokens.get(q.get("refresh_token"));
			return openid == null ? err(40030, "invalid refresh_token") : webToken(openid);
		}
		if (path.equals("/sns/userinfo")) {
			String openid = userTokens.get(q.get("access_token"));
			if (openid == null || !openid.equals(q.get("openid"))) {
				return err(40001, "invalid credential, access_token is invalid or not latest");
			}
			JSONObject u = users.get(openid);
			return u == null ? err(40003, "invalid openid") : u;
		}
		// everything else needs the account's access token
		if (!tokens.containsKey(q.get("access_token"))) {
			return err(40001, "invalid credential, access_token is invalid or not latest");
		}
		sent.add(new Sent(path, q, contentType != null && contentType.startsWith("multipart/") ? "" : body));
		if (path.equals("/cgi-bin/user/info")) {
			JSONObject u = users.get(q.get("openid"));
			return u == null ? err(40003, "invalid openid") : u;
		}
		if (path.equals("/cgi-bin/user/get")) {
			return openIdPage(new ArrayList<String>(users.keySet()), q.get("next_openid"));
		}
		if (path.equals("/cgi-bin/user/tag/get")) {
			JSONObject b = JSONObject.fromObject(body);
			List<String> lst = new ArrayList<String>();
			for (JSONObject u : users.values()) {
				JSONArray tags = u.optJSONArray("tagid_list");
				if (tags != null && tags.contains(b.optInt("tagid"))) {
					lst.add(u.getString("openid"));
				}
			}
			return openIdPage(lst, b.optString("next_openid"));
		}
		if (path.equals("/cgi-bin/groups/get")) {
			return new JSONObject().element("groups", JSONArray.fromObject(groups.values()));
		}
		if (path.equals("/cgi-bin/groups/create")) {
			JSONObject g = JSONObject.fromObject(body).getJSONObject("group");
			String id = String.valueOf(100 + groups.size());
			groups.put(id, new JSONObject().element("id", Integer.parseInt(id)).element("name", g.optString("name")).element("count", 0));
			return new JSONObject().element("group", new JSONObject().element("id", Integer.parseInt(id)).element("name", g.optString("name")));
		}
		if (path.equals("/cgi-bin/groups/members/batchupdate")) {
			JSONObject b = JSONObject.fromObject(body);
			JSONObject g = groups.get(b.optString("to_groupid"));
			if (g == null) {
				return err(40050, "invalid groupid");
			}
			// Only the target group's count goes up here; the users are not moved and no other
			// group's count drops, whereas WeChat moves the listed users between groups.
			g.put("count", g.optInt("count") + b.optJSONArray("openid_list").size());
			return ok();
		}
		if (path.equals("/cgi-bin/menu/create")) {
			// Any button array is stored without checks; WeChat validates the menu structure and
			// rejects malformed buttons.
			menu = JSONObject.fromObject(body).optJSONArray("button");
			return ok();
		}
		if (path.equals("/cgi-bin/get_current_selfmenu_info")) {
			if (menu == null) {
				return new JSONObject().element("is_menu_open", 0);
			}
			return new JSONObject().element("is_menu_open", 1).element("selfmenu_info", new JSONObject().element("button", selfmenu(menu)));
		}
		if (path.equals("/cgi-bin/message/template/send") || path.equals("/cgi-bin/message/wxopen/template/send")) {
			JSONObject b = JSONObject.fromObject(body);
			if (empty(b.optString("touser")) || empty(b.optString("template_id"))) {
				return err(40037, "invalid template_id");
			}
			// Only checks that touser and template_id are non-empty; WeChat also rejects unknown
			// template ids and openids that are not valid for the account.
			return ok().element("msgid", ids.incrementAndGet());
		}
		if (path.equals("/cgi-bin/message/custom/send") || path.equals("/cgi-bin/message/mass/preview")) {
			JSONObject b = JSONObject.fromObject(body);
			if (!users.containsKey(b.optString("touser"))) {
				return err(40003, "invalid openid");
			}
			return ok();
		}
		if (path.equals("/cgi-bin/message/mass/sendall")) {
			String id = String.valueOf(ids.incrementAndGet());
			massMsgIds.add(id);
			return ok().element("msg_id", Long.parseLong(id)).element("msg_data_id", Long.parseLong(id));
		}
		if (path.equals("/cgi-bin/message/mass/get")) {
			String id = JSONObject.fromObject(body).optString("msg_id");
			return massMsgIds.contains(id) ? new JSONObject().element("msg_id", Long.parseLong(id)).element("msg_status", "SEND_SUCCESS") : err(40001, "invalid msg_id");
		}
		if (path.equals("/cgi-bin/qrcode/create")) {
			JSONObject b = JSONObject.fromObject(body);
			String ticket = "gQ" + UUID.randomUUID().toString().replace("-", "");
			JSONObject a = new JSONObject().element("ticket", ticket).element("url", "http://weixin.qq.com/q/" + ticket.substring(2, 24));
			if (b.has("expire_seconds")) {
				a.put("expire_seconds", b.getInt("expire_seconds"));
			}
			return a;
		}
		if (path.equals("/cgi-bin/shorturl")) {
			JSONObject b = JSONObject.fromObject(body);
			if (!"long2short".equals(b.optString("action")) || empty(b.optString("long_url"))) {
				return err(40013, "invalid long_url");
			}
			return ok().element("short_url", "https://w.url.cn/s/" + Long.toString(ids.incrementAndGet(), 36));
		}
		if (path.equals("/cgi-bin/media/upload") || path.equals("/cgi-bin/material/add_material")) {
			String id = UUID.randomUUID().toString().replace("-", "");
			String[] file = multipartFile(raw, contentType);
			if (file == null) {
				return err(41005, "media data missing");
			}
			media.put(id, file[1].getBytes(StandardCharsets.ISO_8859_1));
			mediaNames.put(id, file[0]);
			mediaTypes.put(id, q.get("type"));
			if (path.equals("/cgi-bin/media/upload")) {
				return new JSONObject().element("type", q.get("type")).element("media_id", id).element("created_at", System.currentTimeMillis() / 1000);
			}
			// url is always "" here; WeChat returns the material's URL when an image is added as
			// permanent material.
			return new JSONObject().element("media_id", id).element("url", "");
		}
		if (path.equals("/cgi-bin/material/get_materialcount")) {
			int image = 0, voice = 0, video = 0;
			// Temporary uploads from media/upload are counted too, and news_count is fixed at 0;
			// WeChat's material count covers only permanent material.
			for (String t : mediaTypes.values()) {
				image += "image".equals(t) ? 1 : 0;
				voice += "voice".equals(t) ? 1 : 0;
				video += "video".equals(t) ? 1 : 0;
			}
			return new JSONObject().element("voice_count", voice).element("video_count", video).element("image_count", image).element("news_count", 0);
		}
		if (path.equals("/cgi-bin/material/batchget_material")) {
			// Always an empty list, even after add_material; WeChat lists the stored permanent
			// material.
			return new JSONObject().element("total_count", 0).element("item_count", 0).element("item", new JSONArray());
		}
		if (path.equals("/cgi-bin/template/api_set_industry")) {
			return ok();
		}
		if (path.equals("/cgi-bin/template/api_add_template")) {
			return ok().element("template_id", UUID.randomUUID().toString().replace("-", ""));
		}
		return err(-1, "system error: unknown interface " + path);
	}

	private Object control(String path, Map<String, String> q, String body) {
		if (path.equals("/stub/users")) {
			addUser(body);
			return ok();
		}
		if (path.equals("/stub/codes")) {
			addCode(q.get("code"), q.get("openid"));
			return ok();
		}
		if (path.equals("/stub/clear")) {
			clearSent();
			return ok();
		}
		if (path.equals("/stub/sent")) {
			JSONArray arr = new JSONArray();
			for (Sent s : sent) {
				if (q.get("path") == null || q.get("path").equals(s.path)) {
					arr.add(new JSONObject().element("path", s.path).element("params", s.params).element("body", s.body));
				}
			}
			return arr;
		}
		return err(-1, "unknown control " + path);
	}

	private void mediaGet(Map<String, String> q, HttpServletResponse res) throws IOException {
		byte[] data = tokens.containsKey(q.get("access_token")) ? media.get(q.get("media_id")) : null;
		if (data == null) {
			res.setContentType("text/plain");
			res.getOutputStream().write((tokens.containsKey(q.get("access_token")) ? err(40007, "invalid media_id") : err(40001, "invalid credential")).toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		res.setContentType("application/octet-stream");
		res.setHeader("Content-disposition", "attachment; filename=\"" + mediaNames.get(q.get("media_id")) + "\"");
		res.getOutputStream().write(data);
	}

	private static JSONObject webToken(String openid) {
		String token = "WEB_" + UUID.randomUUID().toString().replace("-", "");
		String refresh = "REFRESH_" + UUID.randomUUID().toString().replace("-", "");
		userTokens.put(token, openid);
		refreshTokens.put(refresh, openid);
		return new JSONObject().element("access_token", token).element("expires_in", 7200).element("refresh_token", refresh)
				.element("openid", openid).element("scope", "snsapi_userinfo");
	}

	/** The open ids after next (from the start when next is empty); an open id not in the list is refused. */
	private static JSONObject openIdPage(List<String> all, String next) {
		int from = 0;
		if (!empty(next)) {
			if (!all.contains(next)) {
				return err(40003, "invalid next_openid");
			}
			from = all.indexOf(next) + 1;
		}
		List<String> page = all.subList(from, Math.min(all.size(), from + 10000));
		JSONObject a = new JSONObject().element("total", all.size()).element("count", page.size());
		if (!page.isEmpty()) {
			a.put("data", new JSONObject().element("openid", JSONArray.fromObject(page)));
		}
		a.put("next_openid", page.isEmpty() ? "" : page.get(page.size() - 1));
		return a;
	}

	/** Menu as created -> as get_current_selfmenu_info shows it (sub buttons under "list"). */
	private static JSONArray selfmenu(JSONArray buttons) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < buttons.size(); i++) {
			JSONObject b = buttons.getJSONObject(i);
			JSONObject o = new JSONObject();
			for (Object k : b.keySet()) {
				Object v = b.get(k);
				if (!"sub_button".equals(k) && v != null && !(v instanceof net.sf.json.JSONNull) && !"".equals(v)) {
					o.put(k, v);
				}
			}
			JSONArray sub = b.optJSONArray("sub_button");
			if (sub != null && !sub.isEmpty()) {
				o.remove("type");
				o.put("sub_button", new JSONObject().element("list", selfmenu(sub)));
			}
			out.add(o);
		}
		return out;
	}

	/** {file name, content as ISO-8859-1 text} of the "media" part of a multipart body. */
	private static String[] multipartFile(byte[] raw, String contentType) {
		if (contentType == null || contentType.indexOf("boundary=") < 0) {
			return null;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		String all = new String(raw, StandardCharsets.ISO_8859_1);
		int start = all.indexOf("name=\"media\"");
		if (start < 0) {
			return null;
		}
		String name = "media";
		int fn = all.indexOf("filename=\"", start);
		int headerEnd = all.indexOf("\r\n\r\n", start);
		if (fn >= 0 && fn < headerEnd) {
			name = new String(all.substring(fn + 10, all.indexOf('"', fn + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		}
		int end = all.indexOf("\r\n" + boundary, headerEnd);
		if (headerEnd < 0 || end < 0) {
			return null;
		}
		return new String[] { name, all.substring(headerEnd + 4, end) };
	}

	private static Map<String, String> params(HttpServletRequest req) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		String qs = req.getQueryString();
		if (qs != null) {
			for (String kv : qs.split("&")) {
				int i = kv.indexOf('=');
				try {
					q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JSONObject ok() {
		return new JSONObject().element("errcode", 0).element("errmsg", "ok");
	}

	private static JSONObject err(int code, String msg) {
		return new JSONObject().element("errcode", code).element("errmsg", msg);
	}
}
