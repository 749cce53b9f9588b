// Stand-in for Taobao/Tmall: the TOP API gateway (gw.api.taobao.com/router/rest) with its OAuth
// token endpoint, and the in-house Tmall order crawler (/tmall/get_single, /tmall/get_order,
// /tmall/agree_refund); the settings tmall.top.url, tmall.oauth.url, tmall.get.order.url and
// tmall.refund.order.url point com.mirifen.service.tMall at it. TOP calls are forms with method,
// app_key, session, sign ...; answers are {"<method with _>_response": {...}} or error_response.
// It keeps the shop's trades and refunds (put in by tests) and records waybills sent back
// (taobao.logistics.offline.send): a trade then becomes WAIT_BUYER_CONFIRM_GOODS. The crawler answers
// from the same trades and refunds: /tmall/get_single by TID, /tmall/get_order by creation time, and
// /tmall/agree_refund agrees the refunds named (status WAIT_SELLER_AGREE becomes SUCCESS).
// Test controls: POST /stub/trade (a trade as JSON, needs tid), POST /stub/refund (a refund as
// JSON, needs refund_id), GET /stub/state (trades, refunds, shipments, crawler calls).
//   start: TmallStandIn.start(port)   or   java stubs.tmall.TmallStandIn <port>   (default 18106)
package stubs.tmall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class TmallStandIn extends StandInBase {

	private static final Map<String, JsonNode> trades = new LinkedHashMap<String, JsonNode>();
	private static final Map<String, JsonNode> refunds = new LinkedHashMap<String, JsonNode>();
	private static final Map<String, Map<String, Object>> shipments = new LinkedHashMap<String, Map<String, Object>>();
	private static final List<Map<String, String>> crawlerCalls = new ArrayList<Map<String, String>>();

	public static Server start(int port) throws Exception {
		return serve(port, new TmallStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18106).join();
	}

	private static Map<String, Object> error(String code, String msg) {
		return map("error_response", map("code", code, "msg", msg, "sub_code", "isv." + code, "sub_msg", msg));
	}

	/**
	 * The order crawler, on the shop's trades and refunds: get_single (TID) and get_order (START_TIME, END_TIME)
	 * answer the trades found; agree_refund (REFUND_INFO "refund_id|fee|version|phase", comma separated, and the
	 * verification CODE) agrees each refund still waiting for the seller, which then is SUCCESS.
	 */
	private static Map<String, Object> crawler(String target, Map<String, String> form) {
		if (target.equals("/tmall/get_single")) {
			JsonNode t = trades.get(form.containsKey("TID") ? form.get("TID") : "");
			return t == null ? map("status", 0, "message", "交易不存在 " + form.get("TID")) : map("status", 1, "message", "ok", "trade", t);
		}
		if (target.equals("/tmall/get_order")) {
			String start = form.containsKey("START_TIME") ? form.get("START_TIME") : "";
			String end = form.containsKey("END_TIME") ? form.get("END_TIME") : "";
			if (start.isEmpty() || end.isEmpty()) {
				return map("status", 0, "message", "START_TIME / END_TIME required");
			}
			List<String> tids = new ArrayList<String>();
			for (JsonNode t : trades.values()) {
				String created = t.path("created").asText(t.path("pay_time").asText(""));
				if (created.compareTo(start) >= 0 && created.compareTo(end) <= 0) {
					tids.add(t.path("tid").asText());
				}
			}
			return map("status", 1, "message", tids.size() + " orders", "tids", tids);
		}
		if (target.equals("/tmall/agree_refund")) {
			String infos = form.containsKey("REFUND_INFO") ? form.get("REFUND_INFO") : "";
			List<String> agreed = new ArrayList<String>();
			List<String> failed = new ArrayList<String>();
			for (String info : infos.isEmpty() ? new String[0] : infos.split(",")) {
				String id = info.split("\\|")[0].trim();
				JsonNode r = refunds.get(id);
				if (r != null && "WAIT_SELLER_AGREE".equals(r.path("status").asText())) {
					((com.fasterxml.jackson.databind.node.ObjectNode) r).put("status", "SUCCESS");
					agreed.add(id);
				} else {
					failed.add(id);
				}
			}
			return map("status", agreed.isEmpty() ? 0 : 1, "message", agreed.size() + " agreed" + (failed.isEmpty() ? "" : ", not agreed: " + failed),
					"agreed", agreed);
		}
		return map("status", 0, "message", "unknown " + target);
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Any request to /token gets a fresh token pair, and no authorization code, client id or
		// secret is checked, unlike the real OAuth endpoint, which issues a token only for a valid
		// code and app credentials.
		if (target.equals("/token")) {
			writeJson(res, map("access_token", next("tbtoken"), "token_type", "Bearer", "expires_in", 86400,
					"refresh_token", next("tbrefresh"), "taobao_user_nick", "mirifen-shop"));
			return;
		}
		if (target.startsWith("/tmall/")) {
			crawlerCalls.add(form);
			writeJson(res, crawler(target, form));
			return;
		}
		if (target.equals("/stub/trade")) {
			JsonNode t = json(body);
			trades.put(t.path("tid").asText(), t);
			writeJson(res, t);
			return;
		}
		if (target.equals("/stub/refund")) {
			JsonNode r = json(body);
			refunds.put(r.path("refund_id").asText(), r);
			writeJson(res, r);
			return;
		}
		if (target.equals("/stub/state")) {
			writeJson(res, map("trades", trades, "refunds", refunds, "shipments", shipments, "crawlerCalls", crawlerCalls));
			return;
		}
		String method = form.containsKey("method") ? form.get("method") : "";
		// Only the presence of sign and app_key is checked here; the signature is never computed
		// or compared and session is not looked at, whereas the real TOP gateway verifies the
		// signature against the app secret and rejects a bad one with code 25.
		if (form.get("sign") == null || form.get("app_key") == null) {
			writeJson(res, error("25", "Invalid signature"));
			return;
		}
		String key = method.replaceFirst("^(taobao|tmall)\\.", "").replace('.', '_') + "_response";
		if (method.startsWith("tmall.")) {
			key = method.replace("tmall.", "tmall_").replace('.', '_') + "_response";
		}
		switch (method) {
			case "taobao.logistics.offline.send": {
				String tid = form.get("tid");
				JsonNode t = trades.get(tid);
				if (t == null) {
					writeJson(res, error("isv.logistics-offline-service-error:B04", "订单不存在 " + tid));
					return;
				}
				shipments.put(tid, map("tid", tid, "out_sid", form.get("out_sid"), "company_code", form.get("company_code")));
				((com.fasterxml.jackson.databind.node.ObjectNode) t).put("status", "WAIT_BUYER_CONFIRM_GOODS");
				writeJson(res, map(key, map("shipping", map("is_success", true))));
				return;
			}
			case "taobao.logistics.companies.get":
				writeJson(res, map(key, map("logistics_companies", map("logistics_company", Arrays.asList(
						map("id", 505, "code", "SF", "name", "顺丰速运"), map("id", 2, "code", "EMS", "name", "EMS"),
						map("id", 100, "code", "YTO", "name", "圆通速递"), map("id", 1121, "code", "HTKY", "name", "百世快递"),
						map("id", 5000000110L, "code", "JD", "name", "京东快递"), map("id", -1, "code", "OTHER", "name", "其他"))))));
				return;
			case "taobao.trades.sold.get": {
				String start = form.containsKey("start_created") ? form.get("start_created") : "";
				String end = form.containsKey("end_created") ? form.get("end_created") : "9999";
				List<JsonNode> l = new ArrayList<JsonNode>();
				// All matching trades come back in one answer with page_no and page_size ignored,
				// whereas the real taobao.trades.sold.get returns one page of trades at a time.
				for (JsonNode t : trades.values()) {
					String created = t.path("created").asText(t.path("pay_time").asText(""));
					if (created.isEmpty() || (created.compareTo(start) >= 0 && created.compareTo(end) <= 0)) {
						l.add(t);
					}
				}
				writeJson(res, map(key, map("total_results", l.size(), "trades", map("trade", l))));
				return;
			}
			case "taobao.trade.fullinfo.get": {
				JsonNode t = trades.get(form.get("tid"));
				writeJson(res, t == null ? error("isv.trade-not-exist", "交易不存在") : map(key, map("trade", t)));
				return;
			}
			case "taobao.refunds.receive.get": {
				List<JsonNode> l = new ArrayList<JsonNode>();
				String status = form.containsKey("status") ? form.get("status") : "";
				for (JsonNode r : refunds.values()) {
					if (status.isEmpty() || status.equals(r.path("status").asText())) {
						l.add(r);
					}
				}
				writeJson(res, map(key, map("total_results", l.size(), "refunds", map("refund", l))));
				return;
			}
			case "taobao.refund.get": {
				JsonNode r = refunds.get(form.get("refund_id"));
				writeJson(res, r == null ? error("isv.refund-not-exist", "退款不存在") : map(key, map("refund", r)));
				return;
			}
			case "taobao.rp.refund.refuse": {
				JsonNode r = refunds.get(form.get("refund_id"));
				if (r != null) {
					((com.fasterxml.jackson.databind.node.ObjectNode) r).put("status", "SELLER_REFUSE_BUYER");
				}
				writeJson(res, r == null ? error("isv.refund-not-exist", "退款不存在") : map(key, map("is_success", true)));
				return;
			}
			case "taobao.refund.refusereason.get":
				writeJson(res, map(key, map("reasons", map("reason", Arrays.asList(map("reason_id", 1, "reason_text", "买家已签收"),
						map("reason_id", 2, "reason_text", "商品已发出"))))));
				return;
			case "tmall.refund.agree": {
				int n = 0;
				for (String info : form.containsKey("refund_infos") ? form.get("refund_infos").split(",") : new String[0]) {
					JsonNode r = refunds.get(info.split("\\|")[0].trim());
					if (r != null) {
						((com.fasterxml.jackson.databind.node.ObjectNode) r).put("status", "SUCCESS");
						n++;
					}
				}
				writeJson(res, map(key, map("succ", n > 0, "message", n + " agreed")));
				return;
			}
			default:
				writeJson(res, error("22", "Invalid method " + method));
		}
	}
}
