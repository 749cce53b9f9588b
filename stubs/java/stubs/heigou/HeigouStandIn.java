// Stand-in for the Heigou (黑狗) cold-chain delivery API, which cannot be reached here; the
// settings heigou.url / heigou.cancelurl point com.mirifen.service.hgExpress at it. The body is
// "json=<order JSON>&userKey=..&userValue=.." as the code sends it (the JSON not URL-encoded).
// /order/create takes an order and answers its waybillID with one Heigou package number per
// package; /order/cancel cancels it by sourceNO. Test control: GET /stub/orders.
//   start: HeigouStandIn.start(port)   or   java stubs.heigou.HeigouStandIn <port>   (default 18117)
package stubs.heigou;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class HeigouStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

	public static Server start(int port) throws Exception {
		return serve(port, new HeigouStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18117).join();
	}

	/** The JSON between "json=" and the last "&userKey=" of the raw body. */
	private static JsonNode order(String body) {
		int s = body.indexOf("json=");
		int e = body.lastIndexOf("&userKey=");
		return json(s < 0 ? "" : body.substring(s + 5, e > s ? e : body.length()));
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/orders")) {
			writeJson(res, orders);
			return;
		}
		if (!body.contains("&userKey=")) {
			writeJson(res, map("code", "failed", "msg", "userKey required", "data", ""));
			return;
		}
		JsonNode o = order(body);
		String sourceNo = o.path("sourceno").asText(o.path("sourceNO").asText(""));
		if (target.equals("/order/create")) {
			if (sourceNo.isEmpty() || o.path("receiveraddress").asText("").trim().isEmpty()) {
				writeJson(res, map("code", "failed", "msg", "sourceno / receiveraddress required", "data", ""));
				return;
			}
			String waybill = next("HG");
			List<Object> list = new ArrayList<Object>();
			for (JsonNode p : o.path("packages")) {
				list.add(map("packageNO", p.path("packageNO").asText(""), "higoPackageNO", next("HGP")));
			}
			orders.put(sourceNo, map("sourceNO", sourceNo, "waybillID", waybill, "status", "created", "request", o));
			writeJson(res, map("code", "success", "msg", "", "data", map("sourceNO", sourceNo, "waybillID", waybill,
					"externalExpressNO", "", "beginStop", "北京仓", "destStop", "朝阳站"), "list", list));
		} else if (target.equals("/order/cancel")) {
			Map<String, Object> old = orders.get(sourceNo);
			if (old == null) {
				writeJson(res, map("code", "failed", "msg", "订单不存在", "data", ""));
				return;
			}
			old.put("status", "cancelled");
			writeJson(res, map("code", "success", "msg", "", "data", map("sourceNO", sourceNo)));
		} else {
			writeJson(res, map("code", "failed", "msg", "unknown " + target, "data", ""));
		}
	}
}
