// Stand-in for the JD open platform (api.jd.com/routerjson) as used for JD logistics (青龙配送:
// waybill numbers, range check, waybill send, traces) and the JD warehouse ECLP (goods, purchase
// in-orders, outbound orders, stock, warehouses, categories), plus its OAuth token endpoint (a
// refresh_token grant takes only a refresh token it issued); the
// settings jd.server.url / jd.oauth.url point com.mirifen.service.jingdongExpress at it. Requests
// are forms with method and 360buy_param_json; answers are {"<method with _>_responce": {...}}.
// An outbound order gets its waybill (wayBill) when it is created. Traces: a sent waybill starts
// with "快递签收". Test controls: POST /stub/trace?waybill=..&title=..[&remark=..] adds a trace
// entry (e.g. 配送员收货, 妥投); GET /stub/state (waybills, outbound and purchase orders).
// Stock (queryStock) and warehouses (queryWarehouse) come from the orders received: a warehouse's stock of a
// goods number is what its purchase in-orders brought in less what its outbound orders took (cancelled
// orders left out); the warehouses are those these orders name.
//   start: JdStandIn.start(port)   or   java stubs.jd.JdStandIn <port>   (default 18105)
package stubs.jd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class JdStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> waybills = new LinkedHashMap<String, Map<String, Object>>();
	private static final Map<String, Map<String, Object>> outOrders = new LinkedHashMap<String, Map<String, Object>>();
	private static final Map<String, Map<String, Object>> poOrders = new LinkedHashMap<String, Map<String, Object>>();
	private static final Map<String, List<Map<String, Object>>> traces = new LinkedHashMap<String, List<Map<String, Object>>>();
	private static final Set<String> refreshTokens = new HashSet<String>();

	public static Server start(int port) throws Exception {
		return serve(port, new JdStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18105).join();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static synchronized void addTrace(String waybill, String title, String remark) {
		List<Map<String, Object>> l = traces.get(waybill);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			traces.put(waybill, l);
		}
		l.add(map("waybillCode", waybill, "opeTitle", title, "opeRemark", remark, "opeName", "京东快递", "opeTime", now()));
	}

	/** Adds sign * each quantity of the comma lists goodsNos / quantities to goods. */
	private static void add(Map<String, long[]> goods, String goodsNos, String quantities, int sign) {
		String[] g = goodsNos.split(",");
		String[] q = quantities.split(",");
		for (int i = 0; i < g.length && i < q.length; i++) {
			if (g[i].trim().isEmpty()) {
				continue;
			}
			long[] n = goods.get(g[i].trim());
			if (n == null) {
				n = new long[1];
				goods.put(g[i].trim(), n);
			}
			n[0] += sign * Long.parseLong(q[i].trim());
		}
	}

	/** The warehouses named by the in-orders and outbound orders received. */
	private static List<String> warehouses() {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> o : poOrders.values()) {
			String w = ((JsonNode) o.get("request")).path("whNo").asText("");
			if (!w.isEmpty() && !l.contains(w)) {
				l.add(w);
			}
		}
		for (Map<String, Object> o : outOrders.values()) {
			String w = ((JsonNode) o.get("request")).path("warehouseNo").asText("");
			if (!w.isEmpty() && !l.contains(w)) {
				l.add(w);
			}
		}
		return l;
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Any grant other than refresh_token gets a new token here without a check of an
		// authorization code or client credentials, unlike JD's OAuth server, which validates
		// them.
		if (target.startsWith("/oauth/token")) {
			if ("refresh_token".equals(form.get("grant_type")) && !refreshTokens.contains(form.get("refresh_token"))) {
				writeJson(res, map("code", 401, "error", "invalid_grant", "error_description", "refresh_token is invalid"));
				return;
			}
			String refresh = next("jdrefresh");
			refreshTokens.add(refresh);
			writeJson(res, map("access_token", next("jdtoken"), "expires_in", 86400, "refresh_token", refresh, "token_type", "bearer"));
			return;
		}
		if (target.equals("/stub/trace")) {
			addTrace(form.get("waybill"), form.get("title"), form.containsKey("remark") ? form.get("remark") : form.get("title"));
			writeJson(res, traces.get(form.get("waybill")));
			return;
		}
		if (target.equals("/stub/state")) {
			writeJson(res, map("waybills", waybills, "outOrders", outOrders, "poOrders", poOrders, "traces", traces));
			return;
		}
		String method = form.containsKey("method") ? form.get("method") : "";
		JsonNode p = json(form.get("360buy_param_json"));
		Object result = call(method, p);
		if (result == null) {
			writeJson(res, map("error_response", map("code", "67", "zh_desc", "无效的方法 " + method, "en_desc", "Invalid method")));
			return;
		}
		writeJson(res, map(method.replace('.', '_') + "_responce", result));
	}

	private Object call(String method, JsonNode p) {
		switch (method) {
			case "jingdong.etms.waybillcode.get": {
				int n = Math.max(1, Math.min(100, p.path("preNum").asInt(1)));
				List<String> ids = new ArrayList<String>();
				for (int i = 0; i < n; i++) {
					String w = next("VA");
					waybills.put(w, map("waybill", w, "customerCode", p.path("customerCode").asText(""), "sent", false));
					ids.add(w);
				}
				return map("code", "0", "resultInfo", map("code", 100, "message", "成功", "deliveryIdList", ids));
			}
			case "jingdong.etms.range.check": {
				// The range check here passes any non-blank address, unlike JD's service, which
				// checks whether the address lies in its delivery area.
				boolean ok = !p.path("receiveAddress").asText("").trim().isEmpty();
				return map("code", "0", "resultInfo", map("rcode", ok ? 100 : 200, "rmessage", ok ? "可以京配" : "地址为空，不能京配"));
			}
			case "jingdong.etms.waybill.send": {
				String w = p.path("deliveryId").asText("");
				Map<String, Object> wb = waybills.get(w);
				if (wb == null) {
					return map("code", "0", "resultInfo", map("code", 119, "message", "运单号不存在或不属于该商家"));
				}
				wb.put("sent", true);
				wb.put("orderId", p.path("orderId").asText(""));
				wb.put("request", p);
				addTrace(w, "快递签收", "京东快递已揽收");
				return map("code", "0", "resultInfo", map("code", 100, "message", "成功", "deliveryId", w, "orderId", p.path("orderId").asText("")));
			}
			case "jingdong.etms.trace.get": {
				String w = p.path("waybillCode").asText("");
				List<Map<String, Object>> l = traces.get(w);
				return map("code", "0", "querytrace_result", map("code", l == null ? 101 : 100, "messsage", l == null ? "无轨迹" : "成功",
						"data", l == null ? new ArrayList<Object>() : l));
			}
			case "jingdong.eclp.order.addOrder": {
				String so = next("ESL");
				String w = next("VA");
				outOrders.put(so, map("eclpSoNo", so, "isvUUID", p.path("isvUUID").asText(""), "wayBill", w, "currentStatus", "10018", "request", p));
				addTrace(w, "快递签收", "京东仓已出库");
				return map("code", "0", "eclpSoNo", so);
			}
			case "jingdong.eclp.order.queryOrder": {
				Map<String, Object> o = outOrders.get(p.path("eclpSoNo").asText(""));
				return map("code", "0", "queryorder_result", o == null ? map() : map("eclpSoNo", o.get("eclpSoNo"), "isvUUID", o.get("isvUUID"),
						"wayBill", o.get("wayBill"), "currentStatus", o.get("currentStatus")));
			}
			case "jingdong.eclp.order.queryOrderStatus": {
				Map<String, Object> o = outOrders.get(p.path("eclpSoNo").asText(""));
				return map("code", "0", "queryorderstatus_result", o == null ? map() : map("eclpSoNo", o.get("eclpSoNo"),
						"currentStatus", o.get("currentStatus"), "wayBill", o.get("wayBill")));
			}
			case "jingdong.eclp.order.cancelOrder": {
				Map<String, Object> o = outOrders.get(p.path("eclpSoNo").asText(""));
				if (o != null) {
					o.put("currentStatus", "10028");
				}
				return map("code", "0", "cancelorder_result", map("code", o == null ? 2 : 1, "msg", o == null ? "订单不存在" : "取消成功"));
			}
			case "jingdong.eclp.master.querySalePlatformSource":
				return map("code", "0", "querysaleplatformsource_result", Arrays.asList(map("salePlatformCode", "6", "salePlatformName", "其他平台")));
			case "jingdong.eclp.master.queryWarehouse": {
				String asked = p.path("warehouseNos").asText("");
				List<Object> l = new ArrayList<Object>();
				for (String w : warehouses()) {
					if (asked.isEmpty() || Arrays.asList(asked.split(",")).contains(w)) {
						l.add(map("warehouseNo", w, "warehouseName", "京东仓" + w, "deptNo", p.path("deptNo").asText("")));
					}
				}
				return map("code", "0", "querywarehouse_result", l);
			}
			case "jingdong.eclp.goods.transportGoodsInfo":
				return map("code", "0", "goodsNo", next("EMG"));
			case "jingdong.eclp.goods.updateGoodsInfo":
				return map("code", "0", "updateResult", true);
			// Stock here is reckoned from the orders this stub received, counting an in-order's
			// numApplication as soon as it is added, unlike ECLP, which reports the stock its
			// warehouse actually holds.
			case "jingdong.eclp.stock.queryStock": {
				String wh = p.path("warehouseNo").asText("");
				if (wh.isEmpty()) {
					return map("code", "1", "querystock_result", new ArrayList<Object>(), "msg", "warehouseNo required");
				}
				// stock in: purchase in-orders not cancelled; stock out: outbound orders not cancelled
				Map<String, long[]> goods = new LinkedHashMap<String, long[]>();
				for (Map<String, Object> o : poOrders.values()) {
					JsonNode r = (JsonNode) o.get("request");
					if (!"80".equals(o.get("poOrderStatus")) && wh.equals(r.path("whNo").asText())) {
						add(goods, r.path("deptGoodsNo").asText(""), r.path("numApplication").asText(""), 1);
					}
				}
				for (Map<String, Object> o : outOrders.values()) {
					JsonNode r = (JsonNode) o.get("request");
					if (!"10028".equals(o.get("currentStatus")) && wh.equals(r.path("warehouseNo").asText())) {
						add(goods, r.path("goodsNo").asText(""), r.path("quantity").asText(""), -1);
					}
				}
				List<Object> l = new ArrayList<Object>();
				for (Map.Entry<String, long[]> e : goods.entrySet()) {
					l.add(map("warehouseNo", wh, "goodsNo", e.getKey(), "totalNum", e.getValue()[0], "usableNum", e.getValue()[0]));
				}
				return map("code", "0", "querystock_result", l);
			}
			case "jingdong.eclp.po.addPoOrder": {
				String po = next("EPL");
				poOrders.put(po, map("poOrderNo", po, "spPoOrderNo", p.path("spPoOrderNo").asText(""), "poOrderStatus", "20", "request", p));
				return map("code", "0", "poOrderNo", po);
			}
			case "jingdong.eclp.po.queryPoOrder": {
				Map<String, Object> o = poOrders.get(p.path("poOrderNo").asText(""));
				List<Object> l = new ArrayList<Object>();
				if (o != null) {
					l.add(map("poOrderNo", o.get("poOrderNo"), "isvPoOrderNo", o.get("spPoOrderNo"), "poOrderStatus", o.get("poOrderStatus")));
				}
				return map("code", "0", "queryPoModelList", l);
			}
			case "jingdong.eclp.po.cancalPoOrder": {
				Map<String, Object> o = poOrders.get(p.path("poOrderNo").asText(""));
				if (o != null) {
					o.put("poOrderStatus", "80");
				}
				return map("code", "0", "poResult", map("code", o == null ? 2 : 1, "msg", o == null ? "采购单不存在" : "取消成功"));
			}
			// Each call answers two made-up categories with ids parentId × 10 + 1 and + 2, unlike
			// JD, which answers its real category tree.
			case "jingdong.eclp.category.getCategory": {
				long parent = p.path("parentId").asLong(0);
				int level = p.path("level").asInt(1);
				return map("code", "0", "categoryList", Arrays.asList(map("id", parent * 10 + 1, "name", "品类" + level + "-1", "level", level),
						map("id", parent * 10 + 2, "name", "品类" + level + "-2", "level", level)));
			}
			default:
				return null;
		}
	}
}
