// Stand-in for the gklife (港客生活, "gksz") delivery open API (openapi.gklife.com.cn), which cannot be
// reached here; the setting jksz.server.url points com.mirifen.service.jkExpress at it. Requests
// are forms with app_key, partner_no, method, time, sign and the order fields
// (products[i][name] ...). sign is the md5 (hex) of the values of every other field except the products,
// in the order of their names, joined by "&", followed by the secret of the app_key (the apps below);
// an unknown app_key or a wrong sign is refused. gklife.order.add takes an order and answers its
// gk_order_no (the waybill) and the delivering network: the network of the receiver's city and
// district (its id derived from them). Test control: GET /stub/orders.
//   start: GklifeStandIn.start(port)   or   java stubs.gklife.GklifeStandIn <port>   (default 18118)
package stubs.gklife;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class GklifeStandIn extends StandInBase {

	/** app_key -> secret: the apps of the settings jksz.sz.server.* and jksz.gz.server.* */
	private static final Map<String, String> APPS = new LinkedHashMap<String, String>();
	static {
		APPS.put("gk-sz-dev", "gk-sz-dev-secret");
		APPS.put("gk-gz-dev", "gk-gz-dev-secret");
	}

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
		String secret = APPS.get(form.containsKey("app_key") ? form.get("app_key") : "");
		if (secret == null) {
			writeJson(res, map("result", "fail", "info", "app_key unknown: " + form.get("app_key")));
			return;
		}
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(form).entrySet()) {
			if (!e.getKey().equals("sign") && !e.getKey().contains("[")) {
				signed.append(signed.length() > 0 ? "&" : "").append(e.getValue());
			}
		}
		byte[] d = MessageDigest.getInstance("MD5").digest((signed + secret).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte x : d) {
			hex.append(String.format("%02x", x));
		}
		if (!hex.toString().equals(form.get("sign"))) {
			writeJson(res, map("result", "fail", "info", "sign error"));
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
		String city = form.containsKey("receiver_city") ? form.get("receiver_city").replace("市", "") : "";
		String district = form.containsKey("receiver_district") ? form.get("receiver_district").replaceAll("[区县]$", "") : "";
		String networkId = String.valueOf(1001 + Math.abs((city + district).hashCode()) % 8999);
		Map<String, Object> o = map("order_no", orderNo, "gk_order_no", next("GK"), "network_id", networkId, "network_name", city + district + "网点",
				"order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		orders.put(orderNo, o);
		writeJson(res, map("result", "success", "info", map("order", o)));
	}
}
