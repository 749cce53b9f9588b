// Stand-in for the DaDa (达达) delivery open API (newopen.imdada.cn), which cannot be reached here;
// the setting dada.server.url points com.mirifen.service.dadaExpress at it. Requests are POSTed as
// JSON {app_key, body (the business JSON as a string), format, timestamp, v, source_id, signature}:
// signature is MD5 (upper-case hex) of secret + each other field's name and value in name order +
// secret, with the secret of the app_key (the apps below); an unknown app_key or a wrong signature
// answers code 2001 / 2002.
// It keeps the orders placed through /api/order/addOrder, reAddOrder, queryDeliverFee +
// addAfterQuery, answers /api/order/status/query (code 2005 for an unknown order), cancels, tips,
// merchant / shop registration, cancel reasons and city codes as the protocol describes. The fee and
// distance of an order come from the straight line between its shop (the lng/lat it was added with,
// else the centre of the order's city) and receiver_lng/lat: 5 yuan up to 3 km, 1 yuan per km
// started beyond. The city list is the cities served (below) and those of the shops added; the cancel
// reasons are those of the state the order is in (none for a finished or cancelled one).
// Test controls: POST /stub/notify?order_id=..&status=..[&callback=url] posts DaDa's status
// notice for the order (status 1 waiting, 2 accepted, 3 delivering, 4 done, 5 cancelled) to the
// order's callback URL (or the one given) and answers the mall's reply; GET /stub/orders.
//   start: DadaStandIn.start(port)   or   java stubs.dada.DadaStandIn <port>   (default 18103)
package stubs.dada;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

	/** app_key -> secret: the app of the settings dada.app.key / dada.app.secret */
	private static final Map<String, String> APPS = new LinkedHashMap<String, String>();
	static {
		APPS.put("dada-dev", "dada-dev-secret");
	}

	/** Cities served: code -> name, and the centre (lng, lat) of each. */
	private static final Map<String, String> cities = new LinkedHashMap<String, String>();
	private static final Map<String, double[]> centres = new LinkedHashMap<String, double[]>();
	static {
		city("010", "北京", 116.407526, 39.904030);
		city("021", "上海", 121.473701, 31.230416);
		city("020", "广州", 113.264434, 23.129162);
		city("0755", "深圳", 114.057868, 22.543099);
	}

	private static void city(String code, String name, double lng, double lat) {
		cities.put(code, name);
		centres.put(code, new double[] { lng, lat });
	}

	/** shop number -> {lng, lat, city name} of the shops added */
	private static final Map<String, Object[]> shops = new LinkedHashMap<String, Object[]>();

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}

	/** distance in metres and fee in yuan from the order's shop to its receiver */
	private static double[] quote(JsonNode b) {
		Object[] shop = shops.get(b.path("shop_no").asText(""));
		double[] from = shop != null ? new double[] { (Double) shop[0], (Double) shop[1] } : centres.get(b.path("city_code").asText(""));
		if (from == null) {
			from = centres.get("010");
		}
		double lng = b.path("receiver_lng").asDouble(from[0]);
		double lat = b.path("receiver_lat").asDouble(from[1]);
		double dx = (lng - from[0]) * 111320 * Math.cos(Math.toRadians(lat));
		double dy = (lat - from[1]) * 110570;
		double metres = Math.round(Math.sqrt(dx * dx + dy * dy));
		double fee = 5 + Math.max(0, Math.ceil((metres - 3000) / 1000));
		return new double[] { metres, fee };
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
		double[] q = quote(b);
		return map("distance", q[0], "fee", q[1], "deliverFee", q[1], "couponFee", 0, "tips", 0, "insuranceFee", 0);
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.startsWith("/stub/")) {
			stub(target, form, res);
			return;
		}
		JsonNode envelope = json(body);
		String secret = APPS.get(envelope.path("app_key").asText(""));
		if (secret == null) {
			writeJson(res, fail(2001, "app_key无效"));
			return;
		}
		Map<String, String> signed = new TreeMap<String, String>();
		for (Iterator<Map.Entry<String, JsonNode>> it = envelope.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			if (!e.getKey().equals("signature")) {
				signed.put(e.getKey(), e.getValue().asText());
			}
		}
		StringBuilder sb = new StringBuilder(secret);
		for (Map.Entry<String, String> e : signed.entrySet()) {
			sb.append(e.getKey()).append(e.getValue());
		}
		if (!md5(sb.append(secret).toString()).toUpperCase().equals(envelope.path("signature").asText())) {
			writeJson(res, fail(2002, "签名错误"));
			return;
		}
		JsonNode b = json(envelope.path("body").asText(""));
		if (b.isArray()) {
			b = b.size() > 0 ? b.get(0) : MAPPER.createObjectNode();
		}
		if (target.equals("/api/order/addOrder") || target.equals("/api/order/reAddOrder")) {
			if (b.path("origin_id").asText("").isEmpty() || b.path("shop_no").asText("").isEmpty()) {
				writeJson(res, fail(2003, "origin_id / shop_no required"));
				return;
			}
			// An origin_id that is already kept is placed again and replaces its order in this
			// stub; DaDa refuses a repeated origin_id on addOrder and expects reAddOrder.
			writeJson(res, ok(place(b, "")));
		} else if (target.equals("/api/order/queryDeliverFee")) {
			String deliveryNo = next("Dada");
			quotes.put(deliveryNo, b);
			double[] q = quote(b);
			writeJson(res, ok(map("distance", q[0], "deliveryNo", deliveryNo, "fee", q[1], "deliverFee", q[1])));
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
			// The rider name, phone, deliveryFee and actualFee are fixed in this stub, whatever
			// the order's quote or status; DaDa reports the order's own rider and fees.
			writeJson(res, ok(map("orderId", o.get("origin_id"), "statusCode", o.get("status"), "statusMsg", statusMsg((Integer) o.get("status")),
					"transporterName", "骑士甲", "transporterPhone", "13800000000", "deliveryFee", 8.5, "actualFee", 8.5)));
		} else if (target.equals("/api/order/formalCancel")) {
			Map<String, Object> o = orders.get(b.path("order_id").asText(""));
			if (o == null) {
				writeJson(res, fail(2005, "订单不存在"));
				return;
			}
			o.put("status", 5);
			// The cancel always succeeds with deduct_fee 0 in this stub, even once a rider has
			// taken the order; DaDa may deduct a fee then.
			writeJson(res, ok(map("deduct_fee", 0)));
		} else if (target.equals("/api/order/addTip")) {
			Map<String, Object> o = orders.get(b.path("order_id").asText(""));
			// The tip amount is ignored in this stub and nothing about the order changes; DaDa
			// adds the tip to the order.
			writeJson(res, o == null ? fail(2005, "订单不存在") : ok(null));
		} else if (target.equals("/api/order/cancel/reasons")) {
			// by the order's state: waiting for a rider, accepted / on the way, or any order when none is named
			Map<String, Object> o = orders.get(b.path("order_id").asText(""));
			int st = o == null ? 0 : (Integer) o.get("status");
			List<Object> reasons = new ArrayList<Object>();
			if (st <= 1) {
				reasons.add(map("id", 1, "reason", "没有配送员接单"));
			}
			if (st == 0 || st == 2 || st == 3) {
				reasons.add(map("id", 2, "reason", "配送员没来取货"));
			}
			if (st <= 3) {
				reasons.add(map("id", 4, "reason", "顾客取消订单"));
				reasons.add(map("id", 10000, "reason", "其他"));
			}
			writeJson(res, ok(reasons));
		} else if (target.equals("/api/cityCode/list")) {
			List<Object> l = new ArrayList<Object>();
			for (Map.Entry<String, String> c : cities.entrySet()) {
				l.add(map("cityName", c.getValue(), "cityCode", c.getKey()));
			}
			for (Object[] shop : shops.values()) {
				String name = String.valueOf(shop[2]).replace("市", "");
				if (!name.isEmpty() && !cities.containsValue(name) && !l.contains(map("cityName", name, "cityCode", ""))) {
					l.add(map("cityName", name, "cityCode", ""));
				}
			}
			writeJson(res, ok(l));
		} else if (target.equals("/merchantApi/merchant/add")) {
			writeJson(res, b.path("mobile").asText("").isEmpty() ? fail(2003, "mobile required") : ok(Long.parseLong(next("7").replaceAll("\\D", ""))));
		} else if (target.equals("/api/shop/add")) {
			String shopNo = b.path("origin_shop_id").asText(b.path("shopNo").asText(""));
			shops.put(shopNo, new Object[] { b.path("lng").asDouble(), b.path("lat").asDouble(), b.path("city_name").asText("") });
			writeJson(res, ok(map("success", 1, "successList", Arrays.asList(map("originShopId", shopNo,
					"stationName", b.path("station_name").asText(b.path("shop_name").asText("")))), "failedList", Arrays.asList())));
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
		return MAPPER.writeValueAsString(map("client_id", clientId, "order_id", orderId, "order_status", status,
				"cancel_reason", status == 5 ? "顾客取消订单" : "", "cancel_from", status == 5 ? 2 : 0, "update_time", updateTime,
				"signature", md5(clientId + orderId + updateTime), "dm_id", status >= 2 ? 1001 : 0, "dm_name", status >= 2 ? "骑士甲" : "",
				"dm_mobile", status >= 2 ? "13800000000" : ""));
	}
}
