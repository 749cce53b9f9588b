// Stand-in for the SMS gateways, which cannot be reached here: the Montnets (梦网) HTTP gateway
// (http://ip:port/MWGate/wmgw.asmx/..., reached through the settings mw.sms.ip1/port1 and
// mw.sms.ip2/port2) and the template-SMS channel (setting sms.template.url). MongateSendSubmit
// takes an SMS for up to 1000 numbers and answers its message id (the caller's MsgId when given);
// each number then gets a delivery report (status 0, DELIVRD) that MongateGetDeliver?iReqType=2
// hands out once;
// MongateQueryBalance answers the balance (each number sent costs 1); iReqType=1 hands out the
// replies put in by tests. /sms/templatesms takes a template SMS of the account below (sid, token, appid;
// else code 100003) and answers code 000000.
// Test controls: GET /stub/sent (all SMS taken), POST /stub/mo?mobile=..&msg=.. (a user reply),
// POST /stub/fail?mobile=.. (reports for that number become failures, status 2, UNDELIV).
//   start: SmsGatewayStandIn.start(port)   or   java stubs.sms.SmsGatewayStandIn <port>   (default 18110)
package stubs.sms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class SmsGatewayStandIn extends StandInBase {

	private static final List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();
	private static final List<String> reports = new ArrayList<String>();
	private static final List<String> replies = new ArrayList<String>();
	private static final Set<String> failing = new HashSet<String>();
	/**
	 * The balance starts at a fixed 100000 on each start and only falls, while the real gateway
	 * reports the account's own balance.
	 */
	private static long balance = 100000;
	/** the template channel's account: sid, token, appid (the settings sms.template.sid / token / appid) */
	private static final String[] TEMPLATE_ACCOUNT = { "sms-dev-sid", "sms-dev-token", "sms-dev-app" };

	public static Server start(int port) throws Exception {
		return serve(port, new SmsGatewayStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18110).join();
	}

	private static String xmlString(String v) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + v + "</string>";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss").format(new Date());
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String action = target.substring(target.lastIndexOf('/') + 1);
		if (target.startsWith("/MWGate/")) {
			if (form.get("userId") == null || form.get("userId").isEmpty() || form.get("password") == null) {
				write(res, "text/xml", xmlString("-10001"));
				return;
			}
		}
		if (action.equals("MongateSendSubmit")) {
			String mobiles = form.containsKey("pszMobis") ? form.get("pszMobis") : "";
			String msg = form.containsKey("pszMsg") ? form.get("pszMsg") : "";
			String[] list = mobiles.isEmpty() ? new String[0] : mobiles.split(",");
			if (list.length == 0 || list.length > 1000 || msg.isEmpty()) {
				write(res, "text/xml", xmlString(list.length == 0 ? "-10029" : msg.isEmpty() ? "-10030" : "-10011"));
				return;
			}
			// the caller's own message id (MsgId) serves as the gateway message id when given, so
			// the answer and the delivery reports carry the same id
			String userMsgId = form.containsKey("MsgId") && !form.get("MsgId").isEmpty() ? form.get("MsgId") : next("8");
			for (String m : list) {
				boolean fail = failing.contains(m.trim());
				// Every report is a delivery unless the number was marked through /stub/fail,
				// while the real gateway reports the carrier's actual result.
				reports.add("2," + now() + "," + userMsgId + ",*,*," + m.trim() + "," + (fail ? "2" : "0") + "," + (fail ? "UNDELIV" : "DELIVRD"));
				balance--;
			}
			sent.add(map("gateway_id", userMsgId, "user_msg_id", userMsgId, "user", form.get("userId"), "mobiles", mobiles, "msg", msg,
					"sub_port", form.get("pszSubPort")));
			write(res, "text/xml", xmlString(userMsgId));
		} else if (action.equals("MongateQueryBalance")) {
			write(res, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<int xmlns=\"http://tempuri.org/\">" + balance + "</int>");
		} else if (action.equals("MongateGetDeliver")) {
			boolean mo = "1".equals(form.get("iReqType"));
			List<String> from = mo ? replies : reports;
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfString xmlns=\"http://tempuri.org/\">");
			int n = 0;
			while (!from.isEmpty() && n < 200) {
				sb.append("<string>").append(from.remove(0).replace("&", "&amp;").replace("<", "&lt;")).append("</string>");
				n++;
			}
			sb.append("</ArrayOfString>");
			write(res, "text/xml", sb.toString());
		} else if (target.equals("/sms/templatesms")) {
			JsonNode in = json(body);
			if (!TEMPLATE_ACCOUNT[0].equals(in.path("sid").asText()) || !TEMPLATE_ACCOUNT[1].equals(in.path("token").asText())
					|| !TEMPLATE_ACCOUNT[2].equals(in.path("appid").asText())) {
				writeJson(res, map("code", "100003", "msg", "sid / token / appid wrong"));
				return;
			}
			String mobile = in.path("mobile").asText("");
			if (mobile.isEmpty() || in.path("templateid").asText("").isEmpty()) {
				writeJson(res, map("code", "100001", "msg", "mobile / templateid required"));
				return;
			}
			String smsId = next("T");
			sent.add(map("sms_id", smsId, "mobiles", mobile, "templateid", in.path("templateid").asText(), "param", in.path("param").asText("")));
			balance--;
			writeJson(res, map("code", "000000", "msg", "OK", "smsid", smsId, "count", 1));
		} else if (target.equals("/stub/sent")) {
			writeJson(res, sent);
		} else if (target.equals("/stub/mo")) {
			replies.add("1," + now() + "," + form.get("mobile") + ",10690000,*,*," + form.get("msg"));
			writeJson(res, map("queued", replies.size()));
		} else if (target.equals("/stub/fail")) {
			failing.add(form.get("mobile"));
			writeJson(res, map("failing", failing));
		} else {
			res.setStatus(404);
			write(res, "text/plain", "unknown " + target);
		}
	}
}
