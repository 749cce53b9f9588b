// Stand-in for the GrowingIO user data import API (data.growingio.com/saas/<project>/user), which cannot be
// reached here; the setting growingio.url points com.mirifen.service.push (push/growingIOPost) at it.
// POST /saas/<project>/user?auth=<token> with a JSON array of users (CUSTOMER_ID, NICK_NAME ...): the token must
// be the hex HmacSHA256, keyed with the project's secret, of "ai=<project>&cs=<the users' CUSTOMER_IDs joined
// by ,>"; a project it doesn't know answers 404, a wrong token 401. The users are kept per project by
// CUSTOMER_ID (a user sent again is replaced); the answer counts the users taken and those the project holds.
// Projects: the one the program is built with (PushImpl's project key and secret). Test control: GET /stub/users.
//   start: GrowingIOStandIn.start(port)   or   java stubs.growingio.GrowingIOStandIn <port>   (default 18131)
package stubs.growingio;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class GrowingIOStandIn extends StandInBase {

	/** project key -> secret */
	private static final Map<String, String> PROJECTS = new LinkedHashMap<String, String>();
	static {
		PROJECTS.put("YOUR_PROJECT_KEY_ID", "YOUR_SECRET_KEY");
	}

	private static final Map<String, Map<String, JsonNode>> users = new LinkedHashMap<String, Map<String, JsonNode>>();

	public static Server start(int port) throws Exception {
		return serve(port, new GrowingIOStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18131).join();
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/users")) {
			writeJson(res, users);
			return;
		}
		String[] path = target.split("/");
		if (path.length != 4 || !path[1].equals("saas") || !path[3].equals("user")) {
			res.setStatus(404);
			writeJson(res, map("error", "unknown path " + target));
			return;
		}
		String project = path[2];
		String secret = PROJECTS.get(project);
		if (secret == null) {
			res.setStatus(404);
			writeJson(res, map("error", "project " + project + " not found"));
			return;
		}
		JsonNode list = json(body);
		if (!list.isArray()) {
			res.setStatus(400);
			writeJson(res, map("error", "a JSON array of users is expected"));
			return;
		}
		List<String> ids = new ArrayList<String>();
		for (JsonNode u : list) {
			ids.add(u.path("CUSTOMER_ID").asText(""));
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(("ai=" + project + "&cs=" + String.join(",", ids)).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		if (!hex.toString().equals(form.get("auth"))) {
			res.setStatus(401);
			writeJson(res, map("error", "auth token invalid"));
			return;
		}
		Map<String, JsonNode> kept = users.get(project);
		if (kept == null) {
			kept = new LinkedHashMap<String, JsonNode>();
			users.put(project, kept);
		}
		for (int i = 0; i < ids.size(); i++) {
			kept.put(ids.get(i), list.get(i));
		}
		writeJson(res, map("status", "success", "received", ids.size(), "total", kept.size()));
	}
}
