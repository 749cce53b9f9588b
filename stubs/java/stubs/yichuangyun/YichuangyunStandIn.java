// Stand-in for the Yichuangyun (易创云) customer-service ticket API (<SERVER>/apiv2/...), which cannot be reached
// here; com.mirifen.service.yichuangyunService.core.ApiUtil reads SERVER, ID_CODE and PWD from the t_kefu_sass row
// named 易创云客服, which the schema ships pointing at this stand-in. Every call must carry
// "Authorization: Basic base64(ID_CODE:PWD)" of the agent account below, else 401 {"error","message"}.
//   POST /apiv2/users.json {"user":{name, email, phone, wechat_openid}}  -> {"user":{id, ...}} (name needed)
//   GET  /apiv2/users/<id>.json                                         -> {"user":{..}}
//   POST /apiv2/tickets.json {"ticket":{title, description, requester_id, custom_fields:[{name, value}]}}
//                                                                       -> {"ticket":{id, url, status "open", ..}}
//   GET  /apiv2/tickets/<id>.json                                       -> {"ticket":{..}}
//   GET  /apiv2/tickets/<id>/comments.json                              -> {"comments":[{id, html_content, author_id}]}
// A ticket's first comment is its description; an unknown user or ticket answers 404 {"error":"RecordNotFound"}.
// Users and tickets are kept in memory, numbered from 1. Test control: GET /stub/state.
//   start: YichuangyunStandIn.start(port)   or   java stubs.yichuangyun.YichuangyunStandIn <port>   (default 18133)
package stubs.yichuangyun;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class YichuangyunStandIn extends StandInBase {

	/** The agent account (ID_CODE, PWD) of the shipped t_kefu_sass row. */
	public static final String ID_CODE = "kefu@mirifen.dev";
	public static final String PWD = "kefu-dev-pass";

	private static final Pattern USER = Pattern.compile("/apiv2/users/(\\d+)\\.json");
	private static final Pattern TICKET = Pattern.compile("/apiv2/tickets/(\\d+)\\.json");
	private static final Pattern COMMENTS = Pattern.compile("/apiv2/tickets/(\\d+)/comments\\.json");

	private static final Map<Long, ObjectNode> users = new LinkedHashMap<Long, ObjectNode>();
	private static final Map<Long, ObjectNode> tickets = new LinkedHashMap<Long, ObjectNode>();
	private static final Map<Long, List<Map<String, Object>>> comments = new LinkedHashMap<Long, List<Map<String, Object>>>();
	private static long lastId;

	public static Server start(int port) throws Exception {
		return serve(port, new YichuangyunStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18133).join();
	}

	private static void error(HttpServletResponse res, int status, String error, String message) throws Exception {
		res.setStatus(status);
		writeJson(res, map("error", error, "message", message));
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/state")) {
			writeJson(res, map("users", users, "tickets", tickets, "comments", comments));
			return;
		}
		String basic = "Basic " + Base64.getEncoder().encodeToString((ID_CODE + ":" + PWD).getBytes(StandardCharsets.UTF_8));
		if (!basic.equals(req.getHeader("Authorization"))) {
			error(res, 401, "Couldn't authenticate you", "agent ID_CODE / PWD wrong");
			return;
		}
		boolean post = "POST".equals(req.getMethod());
		Matcher m;
		if (post && target.equals("/apiv2/users.json")) {
			JsonNode u = json(body).path("user");
			if (!u.isObject() || u.path("name").asText("").trim().isEmpty()) {
				error(res, 422, "RecordInvalid", "user.name is required");
				return;
			}
			ObjectNode user = ((ObjectNode) u).deepCopy();
			user.put("id", ++lastId);
			users.put(lastId, user);
			writeJson(res, map("user", user));
		} else if (!post && (m = USER.matcher(target)).matches()) {
			ObjectNode user = users.get(Long.parseLong(m.group(1)));
			if (user == null) {
				error(res, 404, "RecordNotFound", "user " + m.group(1) + " not found");
				return;
			}
			writeJson(res, map("user", user));
		} else if (post && target.equals("/apiv2/tickets.json")) {
			JsonNode t = json(body).path("ticket");
			if (!t.isObject() || t.path("title").asText("").trim().isEmpty() || !users.containsKey(t.path("requester_id").asLong(0))) {
				error(res, 422, "RecordInvalid", "ticket.title and the requester_id of a known user are required");
				return;
			}
			ObjectNode ticket = ((ObjectNode) t).deepCopy();
			ticket.put("id", ++lastId);
			ticket.put("url", "http://" + req.getHeader("Host") + "/tickets/" + lastId);
			ticket.put("status", "open");
			if (!ticket.has("custom_fields")) {
				ticket.putArray("custom_fields");
			}
			tickets.put(lastId, ticket);
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			l.add(map("id", ++lastId, "html_content", ticket.path("description").asText(""), "author_id", ticket.path("requester_id").asLong()));
			comments.put(ticket.path("id").asLong(), l);
			writeJson(res, map("ticket", ticket));
		} else if (!post && (m = TICKET.matcher(target)).matches()) {
			ObjectNode ticket = tickets.get(Long.parseLong(m.group(1)));
			if (ticket == null) {
				error(res, 404, "RecordNotFound", "ticket " + m.group(1) + " not found");
				return;
			}
			writeJson(res, map("ticket", ticket));
		} else if (!post && (m = COMMENTS.matcher(target)).matches()) {
			List<Map<String, Object>> l = comments.get(Long.parseLong(m.group(1)));
			if (l == null) {
				error(res, 404, "RecordNotFound", "ticket " + m.group(1) + " not found");
				return;
			}
			writeJson(res, map("comments", l));
		} else {
			error(res, 404, "RecordNotFound", "unknown api " + req.getMethod() + " " + target);
		}
	}
}
