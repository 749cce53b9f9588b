// Stand-in for the Baidu logistics (百度外卖物流) open API, which cannot be reached here; the setting
// bdwm.server.url points com.mirifen.service.bdwmExpress at it. POST JSON to /order/create answers a
// new order_id of 19 digits as the service's (the waybill kept on the order), /order/cancel cancels
// it, /order/query answers the orders' states. Test controls: GET /stub/orders (all orders as JSON).
//   start: BdwmStandIn.start(port)   or   java stubs.bdwm.BdwmStandIn <port>   (default 18101)
package stubs.bdwm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class BdwmStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

	public static Server start(int port) throws Exception {
		return serve(port, new BdwmStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18101).join();
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JsonNode in = json(body);
		if (target.endsWith("/order/create")) {
			String out = in.path("out_order_id").asText("");
			if (out.isEmpty()) {
				writeJson(res, map("error_no", 1001, "message", "out_order_id required"));
				return;
			}
			long orderId = 6260404772936000000L + Long.parseLong(next(""));
			Map<String, Object> o = map("order_id", orderId, "out_order_id", out, "status", 1, "request", in);
			orders.put(String.valueOf(orderId), o);
			writeJson(res, map("error_no", 0, "message", "success", "result", map("order_id", orderId, "out_order_id", out)));
		} else if (target.endsWith("/order/cancel")) {
			Map<String, Object> o = orders.get(in.path("order_id").asText(""));
			if (o == null) {
				writeJson(res, map("error_no", 2001, "message", "order not found"));
				return;
			}
			o.put("status", 3);
			writeJson(res, map("error_no", 0, "message", "success"));
		} else if (target.endsWith("/order/query")) {
			List<Object> list = new ArrayList<Object>();
			for (String id : in.path("orderids").asText("").split(",")) {
				Map<String, Object> o = orders.get(id.trim());
				if (o != null) {
					list.add(map("order_id", o.get("order_id"), "out_order_id", o.get("out_order_id"), "status", o.get("status")));
				}
			}
			writeJson(res, map("error_no", 0, "message", "success", "result", list));
		} else if (target.startsWith("/stub/orders")) {
			writeJson(res, orders);
		} else {
			res.setStatus(404);
			writeJson(res, map("error_no", 404, "message", "unknown api " + target));
		}
	}
}
