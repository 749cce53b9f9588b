// Stand-in for the DaDa (达达) delivery open API (newopen.imdada.cn), which cannot be reached here;
// the setting dada.server.url points com.mirifen.service.dadaExpress at it. Requests are POSTed as
// JSON {app_key, body (the business JSON as a string), format, timestamp, v, source_id, signature}.
// It keeps the orders placed through /api/order/addOrder, reAddOrder, queryDeliverFee +
// addAfterQuery, answers /api/order/status/query (code 2005 for an unknown order), cancels, tips,
// merchant / shop registration, cancel reasons and city codes as the protocol describes.
// Test controls: POST /stub/notify?order_id=..&status=..[&callback=url] posts DaDa's status
// notice for the order (status 1 waiting, 2 accepted, 3 delivering, 4 done, 5 cancelled) to the
// order's callback URL (or the one given) and answers the mall's reply; GET /stub/orders.
//   start: DadaStandIn.start(port)   or   java stubs.dada.DadaStandIn <port>   (default 18103)
package stubs.dada;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class DadaStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
	private static final Map<String, JsonNode> quotes = new LinkedHashMap<String, JsonNode>();

	public static Server start(int port) throws Exception {
		return serve(port, new DadaStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18103).join();
	}

	private static Map<String, Object> ok(Object result) {
		return map("status", "success", "code", 0, "msg", "成功", "result", result);
	}

	private static Map<String, Object> fail(int code, String msg) {
		return map("status", "fail", "code", code, "msg", msg);
	}

	private static Map<String, Object> place(JsonNode b, String deliveryNo) {
		String originId = b.path("origin_id").asText("");
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("origin_id", originId);
		o.put("client_id", next("DD"));
		o.put("shop_no", b.path("shop_no").asText(""));
		o.put("callback", b.path("callback").asText(""));
		o.put("status", 1);
		o.put("deliveryNo", deliveryNo);
		o.put("request", b);
		orders.put(originId, o);
		return map("distance", 1532.0, "fee", 8.5, "deliverFee", 8.5, "couponFee", 0, "tips", 0, "insuranceFee", 0);
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.startsWith("/stub/")) {
			stub(target, form, res);
			return;
		}
		JsonNode envelope = json(body);
		JsonNode b = json(envelope.path("body").asText(""));
		if (b.isArray()) {
			b = b.size() > 0 ? b.get(0) : MAPPER.createObjectNode();
		}
		if (target.equals("/api/order/addOrder") || target.equals("/api/order/reAddOrder")) {
			if (b.path("origin_id").asText("").isEmpty() || b.path("shop_no").asText("").isEmpty()) {
				writeJson(res, fail(2003, "origin_id / shop_no required"));
				return;
			}
			writeJson(res, ok(place(b, "")));
		} else if (target.equals("/api/order/queryDeliverFee")) {
			String deliveryNo = next("Dada");
			quotes.put(deliveryNo, b);
			writeJson(res, ok(map("distance", 1532.0, "deliveryNo", deliveryNo, "fee", 8.5, "deliverFee", 8.5)));
		} else if (target.equals("/api/order/addAfterQuery")) {
			JsonNode q = quotes.remove(b.path("deliveryNo").asText(""));
			if (q == null) {
				writeJson(res, fail(2076, "deliveryNo expired"));
				return;
			}
			place(q, b.path("deliveryNo").asText(""));
			writeJson(res, ok(null));
		} else if (target.equals("/api/order/status/query")) {
			Map<String, Object> o = orders.get(b.path("order_id").asText(""));
			if (o == null) {
				writeJson(res, fail(2005, "订单不存在"));
				return;
			}
			writeJson(res, ok(map("orderId", o.get("origin_id"), "statusCode", o.get("status"), "statusMsg", statusMsg((Integer) o.get("status")),
					"transporterName", "骑士甲", "transporterPhone", "13800000000", "deliveryFee", 8.5, "actualFee", 8.5)));
		} else if (target.equals("/api/order/formalCancel")) {
			Map<String, Object> o = orders.get(b.path("order_id").asText(""));
			if (o == null) {
				writeJson(res, fail(2005, "订单不存在"));
				return;
			}
			o.put("status", 5);
			writeJson(res, ok(map("deduct_fee", 0)));
		} else if (target.equals("/api/order/addTip")) {
			Map<String, Object> o = orders.get(b.path("order_id").asText(""));
			writeJson(res, o == null ? fail(2005, "订单不存在") : ok(null));
		} else if (target.equals("/api/order/cancel/reasons")) {
			writeJson(res, ok(Arrays.asList(map("id", 1, "reason", "没有配送员接单"), map("id", 2, "reason", "配送员没来取货"),
					map("id", 4, "reason", "顾客取消订单"), map("id", 10000, "reason", "其他"))));
		} else if (target.equals("/api/cityCode/list")) {
			writeJson(res, ok(Arrays.asList(map("cityName", "北京", "cityCode", "010"), map("cityName", "上海", "cityCode", "021"),
					map("cityName", "广州", "cityCode", "020"), map("cityName", "深圳", "cityCode", "0755"))));
		} else if (target.equals("/merchantApi/merchant/add")) {
			writeJson(res, b.path("mobile").asText("").isEmpty() ? fail(2003, "mobile required") : ok(Long.parseLong(next("7").replaceAll("\\D", ""))));
		} else if (target.equals("/api/shop/add")) {
			writeJson(res, ok(map("success", 1, "successList", Arrays.asList(map("originShopId", b.path("origin_shop_id").asText(""),
					"stationName", b.path("station_name").asText(""))), "failedList", Arrays.asList())));
		} else {
			res.setStatus(404);
			writeJson(res, fail(404, "unknown api " + target));
		}
	}

	private static String statusMsg(int s) {
		switch (s) {
			case 1: return "待接单";
			case 2: return "待取货";
			case 3: return "配送中";
			case 4: return "已完成";
			case 5: return "已取消";
			default: return "未知";
		}
	}

	private void stub(String target, Map<String, String> form, HttpServletResponse res) throws Exception {
		if (target.equals("/stub/orders")) {
			writeJson(res, orders);
			return;
		}
		if (target.equals("/stub/notify")) {
			Map<String, Object> o = orders.get(form.get("order_id"));
			if (o == null) {
				res.setStatus(404);
				writeJson(res, fail(2005, "订单不存在"));
				return;
			}
			int status = Integer.parseInt(form.containsKey("status") ? form.get("status") : "2");
			o.put("status", status);
			String callback = form.containsKey("callback") ? form.get("callback") : String.valueOf(o.get("callback"));
			write(res, "text/plain", post(callback, notice(o, status)));
			return;
		}
		res.setStatus(404);
		writeJson(res, fail(404, "unknown stub " + target));
	}

	/** The status notice as DaDa posts it; signature = md5(client_id + order_id + update_time). */
	public static String notice(Map<String, Object> o, int status) throws Exception {
		long updateTime = System.currentTimeMillis() / 1000;
		String clientId = String.valueOf(o.get("client_id"));
		String orderId = String.valueOf(o.get("origin_id"));
		byte[] d = MessageDigest.getInstance("MD5").digest((clientId + orderId + updateTime).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte x : d) {
			hex.append(String.format("%02x", x));
		}
		return MAPPER.writeValueAsString(map("client_id", clientId, "order_id", orderId, "order_status", status,
				"cancel_reason", status == 5 ? "顾客取消订单" : "", "cancel_from", status == 5 ? 2 : 0, "update_time", updateTime,
				"signature", hex.toString(), "dm_id", status >= 2 ? 1001 : 0, "dm_name", status >= 2 ? "骑士甲" : "",
				"dm_mobile", status >= 2 ? "13800000000" : ""));
	}
}
