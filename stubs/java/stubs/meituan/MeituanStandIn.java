// Stand-in for the Meituan delivery open platform (peisongopen.meituan.com/api), which cannot be
// reached here; the settings meituan.server.apiurl / meituan.server.testurl and the
// meituan.server.* paths point com.mirifen.repertory.preposition at it. Requests are forms with
// appkey, timestamp, version, sign and the business fields (snake_case). /peisong/order/check
// answers whether the address can be served, /peisong/order/createByShop and
// /peisong/order/createByCoordinates take a delivery task and answer its mt_peisong_id (the
// waybill; order_id / mt_peisong_id / delivery_id are given both in data and at the top level),
// /peisong/order/delete cancels it, and the test endpoints /api/test/order/arrange|pickup|deliver
// move it on (20 accepted, 30 picked up, 50 delivered). Test control: GET /stub/orders; with
// &callback=url[&secret=..] on a test endpoint the status notice is also posted there as Meituan
// does (signed with the secret given), the answer then being the mall's reply.
//   start: MeituanStandIn.start(port)   or   java stubs.meituan.MeituanStandIn <port>   (default 18109)
package stubs.meituan;

import java.util.LinkedHashMap;
import java.util.Map;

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

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/orders")) {
			writeJson(res, orders);
			return;
		}
		if (form.get("sign") == null || form.get("appkey") == null) {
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
			if (form.containsKey("callback")) {
				java.util.TreeMap<String, String> n = new java.util.TreeMap<String, String>();
				n.put("delivery_id", String.valueOf(o.get("delivery_id")));
				n.put("mt_peisong_id", String.valueOf(o.get("mt_peisong_id")));
				n.put("order_id", String.valueOf(o.get("order_id")));
				n.put("status", String.valueOf(status));
				n.put("courier_name", "骑手甲");
				n.put("courier_phone", "13700000000");
				n.put("appkey", String.valueOf(o.get("appkey")));
				n.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				StringBuilder sb = new StringBuilder(form.containsKey("secret") ? form.get("secret") : "");
				for (Map.Entry<String, String> e : n.entrySet()) {
					sb.append(e.getKey()).append(e.getValue());
				}
				byte[] d = java.security.MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
				StringBuilder hex = new StringBuilder();
				for (byte x : d) {
					hex.append(String.format("%02x", x));
				}
				n.put("sign", hex.toString());
				StringBuilder notice = new StringBuilder();
				for (Map.Entry<String, String> e : n.entrySet()) {
					notice.append(notice.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				write(res, "text/plain", post(form.get("callback"), notice.toString()));
				return;
			}
			writeJson(res, map("code", 0, "message", "成功", "data", map()));
		} else {
			writeJson(res, fail(404, "unknown api " + target));
		}
	}
}
