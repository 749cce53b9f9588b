// Stand-in for the gklife (港客生活, "gksz") delivery open API (openapi.gklife.com.cn), which cannot be
// reached here; the setting jksz.server.url points com.mirifen.service.jkExpress at it. Requests
// are forms with app_key, partner_no, method, time, sign and the order fields
// (products[i][name] ...). gklife.order.add takes an order and answers its gk_order_no (the
// waybill) and the delivering network. Test control: GET /stub/orders.
//   start: GklifeStandIn.start(port)   or   java stubs.gklife.GklifeStandIn <port>   (default 18118)
package stubs.gklife;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class GklifeStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

	public static Server start(int port) throws Exception {
		return serve(port, new GklifeStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18118).join();
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/orders")) {
			writeJson(res, orders);
			return;
		}
		String method = form.containsKey("method") ? form.get("method") : "";
		if (form.get("sign") == null || form.get("app_key") == null) {
			writeJson(res, map("result", "fail", "info", "sign / app_key required"));
			return;
		}
		if (!"gklife.order.add".equals(method)) {
			writeJson(res, map("result", "fail", "info", "unknown method " + method));
			return;
		}
		String orderNo = form.containsKey("order_no") ? form.get("order_no") : "";
		if (orderNo.isEmpty() || !form.containsKey("receiver_address")) {
			writeJson(res, map("result", "fail", "info", "order_no / receiver_address required"));
			return;
		}
		Map<String, Object> o = map("order_no", orderNo, "gk_order_no", next("GK"), "network_id", "1001", "network_name", "深圳福田网点",
				"order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		orders.put(orderNo, o);
		writeJson(res, map("result", "success", "info", map("order", o)));
	}
}
