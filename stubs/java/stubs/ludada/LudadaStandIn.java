// Stand-in for the Ludada (陆达达) delivery service, which cannot be reached here; the settings
// service.ludada.url.create, service.ludada.url.query and ludada.arrived.todat.url point
// com.mirifen.service.ludadaExpress at it. /AddOrderInfo.aspx takes an order (form with ORDER_NO,
// CONSIGNEE_*, PACKAGE_CODES, ..., SIGN) and answers code 10000 with the main waybill and one
// waybill per package; /SelOrderStatus.aspx answers the routes of a waybill (a new one starts
// with 已揽收); /arrival.json?address=.. answers whether the address is served today.
// Test controls: POST /stub/route?waybill=..&route=.. adds a route; GET /stub/orders.
//   start: LudadaStandIn.start(port)   or   java stubs.ludada.LudadaStandIn <port>   (default 18115)
package stubs.ludada;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class LudadaStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
	private static final Map<String, List<Map<String, Object>>> routes = new LinkedHashMap<String, List<Map<String, Object>>>();

	public static Server start(int port) throws Exception {
		return serve(port, new LudadaStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18115).join();
	}

	public static synchronized void addRoute(String waybill, String route) {
		Map<String, Object> o = orders.get(waybill);
		List<Map<String, Object>> l = routes.get(waybill);
		if (o == null || l == null) {
			return;
		}
		l.add(map("ORDERCODE", o.get("ORDER_NO"), "WAYBILL_NO", waybill, "ROUTE", route, "STATION", "朝阳站", "POSTMAN", "配送员乙",
				"POSTPHONE", "13600000000", "DATE_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/AddOrderInfo.aspx")) {
			if (form.get("SIGN") == null || form.get("ORDER_NO") == null || form.get("ORDER_NO").isEmpty()) {
				writeJson(res, map("code", "10001", "msg", "ORDER_NO / SIGN required"));
				return;
			}
			String main = next("LDD");
			List<Object> packages = new ArrayList<Object>();
			String codes = form.containsKey("PACKAGE_CODES") ? form.get("PACKAGE_CODES") : "";
			for (String c : codes.split(",")) {
				if (!c.trim().isEmpty()) {
					packages.add(map("PACKAGE_CODE", c.trim(), "WAYBILL_NO", next("LDP")));
				}
			}
			orders.put(main, map("ORDER_NO", form.get("ORDER_NO"), "WAYBILL_NO_MAIN", main, "PACKAGES", packages, "request", form));
			routes.put(main, new ArrayList<Map<String, Object>>());
			addRoute(main, "已揽收");
			writeJson(res, map("code", "10000", "msg", map("ORDER_NO", form.get("ORDER_NO"), "WAYBILL_NO_MAIN", main, "PACKAGES", packages)));
		} else if (target.equals("/SelOrderStatus.aspx")) {
			List<Map<String, Object>> l = routes.get(form.get("WAYBILL_NO"));
			writeJson(res, l == null ? map("code", "10002", "msg", "运单不存在") : map("code", "10000", "msg", l));
		} else if (target.equals("/arrival.json")) {
			String address = form.containsKey("address") ? form.get("address") : "";
			write(res, "application/json", "{\"result\":{\"o2\":" + (!address.trim().isEmpty()) + "}}");
		} else if (target.equals("/stub/route")) {
			addRoute(form.get("waybill"), form.get("route"));
			writeJson(res, routes.get(form.get("waybill")));
		} else if (target.equals("/stub/orders")) {
			writeJson(res, map("orders", orders, "routes", routes));
		} else {
			res.setStatus(404);
			writeJson(res, map("code", "404", "msg", "unknown " + target));
		}
	}
}
