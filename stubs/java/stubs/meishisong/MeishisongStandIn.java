// Stand-in for the Meishisong / o3cloud (美食送, openapi.o3cloud.cn) delivery open API, which cannot
// be reached here; the setting mss.url points com.mirifen.service.meishisongExpress at it.
// Requests are JSON {access_key, cmd, version, ticket, time, sign, body}; answers are
// {"body":{"code":200,"message":"success","data":{..}}}. sign is the md5 (hex) of the request JSON as sent
// without its "sign" field, non-ASCII characters written as \\uxxxx, followed by the secret of the
// access_key (the accounts below); an unknown access_key or a wrong sign answers 401.
// o3.utils.region.byaddress answers the distribution center (dc_id) serving the address: each city
// (city_code) has one, its id derived from the city code; an empty address has none.
// o3.biz.order.create takes an order for the distribution center of its city and answers its
// o3_order_id (the waybill), o3.resp.message is acknowledged.
// Test controls: POST /stub/push?partner_order_id=..&cmd=..&callback=url posts an order event as
// o3cloud does (cmd e.g. o3.biz.order.confirmed / delivering / finished) and answers the reply;
// GET /stub/orders.
//   start: MeishisongStandIn.start(port)   or   java stubs.meishisong.MeishisongStandIn <port>   (default 18116)
package stubs.meishisong;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class MeishisongStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

	public static Server start(int port) throws Exception {
		return serve(port, new MeishisongStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18116).join();
	}

	/** access_key -> secret: the account of the settings mss.access.key / mss.secret.key */
	private static final Map<String, String> ACCOUNTS = new LinkedHashMap<String, String>();
	static {
		ACCOUNTS.put("mss-dev", "mss-dev-secret");
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", x));
		}
		return hex.toString();
	}

	/** The distribution center of a city: 24 hex digits derived from its city code. */
	private static String dcId(String cityCode) throws Exception {
		return md5("dc" + cityCode).substring(0, 24);
	}

	private static Map<String, Object> reply(int code, String message, Object data) {
		return map("body", map("code", code, "message", message, "data", data));
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/orders")) {
			writeJson(res, orders);
			return;
		}
		if (target.equals("/stub/push")) {
			Map<String, Object> o = orders.get(form.get("partner_order_id"));
			if (o == null) {
				res.setStatus(404);
				writeJson(res, reply(404, "unknown order", null));
				return;
			}
			String event = MAPPER.writeValueAsString(map("cmd", form.get("cmd"), "ticket", next("T"), "time", System.currentTimeMillis() / 1000,
					"version", "v2.0", "body", map("partner_order_id", o.get("partner_order_id"), "o3_order_id", o.get("o3_order_id"),
							"shipment_id", o.get("o3_order_id"), "message", form.get("cmd"), "courier_name", "配送员丙", "courier_tel", "13500000000")));
			write(res, "application/json", post(form.get("callback"), event));
			return;
		}
		JsonNode in = json(body);
		String cmd = in.path("cmd").asText("");
		String secret = ACCOUNTS.get(in.path("access_key").asText(""));
		String sign = in.path("sign").asText("");
		String signed = body.replace(",\"sign\":\"" + sign + "\"", "").replace("\"sign\":\"" + sign + "\",", "");
		StringBuilder ascii = new StringBuilder();
		for (char c : signed.toCharArray()) {
			ascii.append(c > 127 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		if (secret == null || sign.isEmpty() || !sign.equals(md5(ascii + secret))) {
			writeJson(res, reply(401, secret == null ? "access_key unknown" : "sign error", null));
			return;
		}
		JsonNode b = in.path("body");
		switch (cmd) {
			case "o3.utils.region.byaddress":
				writeJson(res, b.path("address").asText("").trim().isEmpty() ? reply(200, "success", map("dc_id", ""))
						: reply(200, "success", map("dc_id", dcId(b.path("city_code").asText("")), "dc_name", b.path("city_code").asText("") + "配送中心")));
				return;
			case "o3.biz.order.create": {
				String partnerOrderId = b.path("partner_order_id").asText("");
				if (partnerOrderId.isEmpty()) {
					writeJson(res, reply(400, "partner_order_id required", null));
					return;
				}
				if (!dcId(b.path("city_code").asText("")).equals(b.path("extra_services").path("delivery").path("dc_id").asText(""))) {
					writeJson(res, reply(400, "dc_id does not serve city " + b.path("city_code").asText(""), null));
					return;
				}
				String o3 = next("O3");
				orders.put(partnerOrderId, map("partner_order_id", partnerOrderId, "o3_order_id", o3, "request", b));
				writeJson(res, reply(200, "success", map("o3_order_id", o3, "partner_order_id", partnerOrderId)));
				return;
			}
			case "o3.resp.message":
				writeJson(res, reply(200, "success", map()));
				return;
			default:
				writeJson(res, reply(404, "unknown cmd " + cmd, null));
		}
	}
}
