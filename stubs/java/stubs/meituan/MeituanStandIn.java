// Stand-in for the Meituan delivery open platform (peisongopen.meituan.com/api), which cannot be
// reached here; the settings meituan.server.apiurl / meituan.server.testurl and the
// meituan.server.* paths point com.mirifen.repertory.preposition at it. Requests are forms with
// appkey, timestamp, version, sign and the business fields (snake_case); sign is the SHA-1 (lower-case
// hex) of the app's secret followed by each other non-empty field's name and value in name order, with
// the secret of the appkey (the apps below); an unknown appkey or a wrong sign answers code 2 (签名验证失败).
// /peisong/order/check
// answers whether the address can be served, /peisong/order/createByShop and
// /peisong/order/createByCoordinates take a delivery task and answer its mt_peisong_id (the
// waybill; order_id / mt_peisong_id / delivery_id are given both in data and at the top level),
// /peisong/order/delete cancels it, and the test endpoints /api/test/order/arrange|pickup|deliver
// move it on (20 accepted, 30 picked up, 50 delivered). Test controls: GET /stub/orders;
// POST /stub/notify?mt_peisong_id=..&status=..&callback=url[&secret=..] moves the task to that status and
// posts Meituan's status notice to the callback, signed with its app's secret (or the secret given, to
// forge one), answering the mall's reply.
//   start: MeituanStandIn.start(port)   or   java stubs.meituan.MeituanStandIn <port>   (default 18109)
package stubs.meituan;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class MeituanStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

	public static Server start(int port) throws Exception {
		return serve(port, new MeituanStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18109).join();
	}

	private static Map<String, Object> fail(int code, String msg) {
		return map("code", code, "message", msg, "data", map());
	}

	/** appkey -> secret: the apps of the settings meituan.appkey / meituan.secret and meituan.otherAppkey / otherSecret */
	private static final Map<String, String> APPS = new LinkedHashMap<String, String>();
	static {
		APPS.put("mt-dev", "mt-dev-secret");
		APPS.put("mt-dev-other", "mt-dev-other-secret");
	}

	/** SHA-1 hex of secret + name value ... of the non-empty fields but sign, in name order. */
	private static String sign(Map<String, String> fields, String secret) throws Exception {
		StringBuilder sb = new StringBuilder(secret);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
			if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
				sb.append(e.getKey()).append(e.getValue());
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}

	private void notify(Map<String, String> form, HttpServletResponse res) throws Exception {
		Map<String, Object> o = orders.get(form.get("mt_peisong_id"));
		if (o == null) {
			writeJson(res, fail(5, "订单不存在"));
			return;
		}
		o.put("status", Integer.parseInt(form.get("status")));
		TreeMap<String, String> n = new TreeMap<String, String>();
		n.put("delivery_id", String.valueOf(o.get("delivery_id")));
		n.put("mt_peisong_id", String.valueOf(o.get("mt_peisong_id")));
		n.put("order_id", String.valueOf(o.get("order_id")));
		n.put("status", form.get("status"));
		n.put("courier_name", "骑手甲");
		n.put("courier_phone", "13700000000");
		n.put("appkey", String.valueOf(o.get("appkey")));
		n.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		n.put("sign", sign(n, form.containsKey("secret") ? form.get("secret") : APPS.get(o.get("appkey"))));
		StringBuilder notice = new StringBuilder();
		for (Map.Entry<String, String> e : n.entrySet()) {
			notice.append(notice.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		write(res, "text/plain", post(form.get("callback"), notice.toString()));
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/orders")) {
			writeJson(res, orders);
			return;
		}
		if (target.equals("/stub/notify")) {
			notify(form, res);
			return;
		}
		String secret = APPS.get(form.containsKey("appkey") ? form.get("appkey") : "");
		if (secret == null || !sign(form, secret).equals(form.get("sign"))) {
			writeJson(res, fail(2, "签名验证失败"));
			return;
		}
		if (target.endsWith("/order/check")) {
			boolean ok = form.containsKey("receiver_address") && !form.get("receiver_address").trim().isEmpty();
			writeJson(res, ok ? map("code", 0, "message", "成功", "data", map()) : fail(21, "收件人地址不能为空"));
		} else if (target.endsWith("/order/createByShop") || target.endsWith("/order/createByCoordinates")) {
			String orderId = form.get("order_id");
			if (orderId == null || orderId.isEmpty()) {
				writeJson(res, fail(10, "order_id不能为空"));
				return;
			}
			String peisongId = next("MT");
			Map<String, Object> o = new LinkedHashMap<String, Object>(form);
			o.put("mt_peisong_id", peisongId);
			o.put("status", 0);
			orders.put(peisongId, o);
			Map<String, Object> data = map("delivery_id", form.get("delivery_id"), "mt_peisong_id", peisongId, "order_id", orderId);
			Map<String, Object> answer = map("code", 0, "message", "成功", "data", data);
			answer.putAll(data);
			writeJson(res, answer);
		} else if (target.endsWith("/order/delete")) {
			Map<String, Object> o = orders.get(form.get("mt_peisong_id"));
			if (o == null) {
				writeJson(res, fail(5, "订单不存在"));
				return;
			}
			o.put("status", 99);
			writeJson(res, map("code", 0, "message", "成功", "data", map("delivery_id", o.get("delivery_id"), "mt_peisong_id", o.get("mt_peisong_id"))));
		} else if (target.startsWith("/api/test/order/")) {
			Map<String, Object> o = orders.get(form.get("mt_peisong_id"));
			if (o == null) {
				writeJson(res, fail(5, "订单不存在"));
				return;
			}
			int status = target.endsWith("/arrange") ? 20 : target.endsWith("/pickup") ? 30 : target.endsWith("/deliver") ? 50 : 0;
			o.put("status", status);
			writeJson(res, map("code", 0, "message", "成功", "data", map()));
		} else {
			writeJson(res, fail(404, "unknown api " + target));
		}
	}
}
