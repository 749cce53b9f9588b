// Stand-in for the Miaoshenghuo (妙生活) delivery API, which cannot be reached here; the setting
// miaoshenghuo.server.url points com.mirifen.service.miaoshexpress at it. POST JSON to
// /api/order/create answers {"code":0,"data":{"msh_order_no":..}} (the waybill), /api/order/check
// answers whether the address can be served (can_arrive 1, or 0 when the address is empty).
// Test controls: POST /stub/notify?order_no=..&status=..&callback=url posts Miaoshenghuo's status
// notice for the order to callback and answers the reply; GET /stub/orders.
//   start: MiaoshenghuoStandIn.start(port)   or   java stubs.miaoshenghuo.MiaoshenghuoStandIn <port>   (default 18104)
package stubs.miaoshenghuo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class MiaoshenghuoStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

	public static Server start(int port) throws Exception {
		return serve(port, new MiaoshenghuoStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18104).join();
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JsonNode in = json(body);
		if (target.equals("/api/order/create")) {
			String orderNo = in.path("order_no").asText("");
			if (orderNo.isEmpty()) {
				writeJson(res, map("code", 10001, "msg", "order_no required"));
				return;
			}
			Map<String, Object> o = orders.get(orderNo);
			if (o == null) {
				o = map("order_no", orderNo, "msh_order_no", next("MSH"), "storeno", in.path("storeno").asText(""), "status", "-2");
				orders.put(orderNo, o);
			}
			writeJson(res, map("code", 0, "msg", "ok", "data", map("msh_order_no", o.get("msh_order_no"))));
		} else if (target.equals("/api/order/check")) {
			boolean can = !in.path("address").asText("").trim().isEmpty();
			writeJson(res, map("code", 0, "msg", "ok", "data", map("can_arrive", can ? 1 : 0)));
		} else if (target.equals("/stub/orders")) {
			writeJson(res, orders);
		} else if (target.equals("/stub/notify")) {
			Map<String, Object> o = orders.get(form.get("order_no"));
			if (o == null) {
				res.setStatus(404);
				writeJson(res, map("code", 404, "msg", "unknown order"));
				return;
			}
			String status = form.containsKey("status") ? form.get("status") : "-1";
			o.put("status", status);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// The store name, courier name and courier phone are fixed for every order, while the
			// real service reports the actual store and courier.
			String notice = MAPPER.writeValueAsString(map("status", status, "status_title", status, "order_no", o.get("order_no"),
					"msh_order_no", o.get("msh_order_no"), "storeno", o.get("storeno"), "storeno_name", "妙生活门店",
					"out_time", "1".equals(status) ? now : "", "deliver_starttime", "4".equals(status) ? now : "",
					"deliver_completetime", "5".equals(status) ? now : "", "take_courier_name", "配送员甲",
					"take_courier_phone", "13900000000", "order_time", now));
			write(res, "text/plain", post(form.get("callback"), notice));
		} else {
			res.setStatus(404);
			writeJson(res, map("code", 404, "msg", "unknown api " + target));
		}
	}
}
