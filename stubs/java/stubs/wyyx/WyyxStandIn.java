// Stand-in for the NetEase Yanxuan (网易严选) supplier open API, which cannot be reached here; the
// setting wyyx.server.url points com.mirifen.service.wyyx at it. Requests are forms with appKey,
// timestamp, method, data (JSON) and sign; yx.supplier.push.order.package records the packages
// (waybills) pushed back for an outNumber and answers {"code":200,"data":true}.
// Test controls: GET /stub/packages (all pushes); POST /stub/push_order?callback=url posts an
// order to the mall as Yanxuan does (yx.supplier.push.order.create; the JSON body given is sent
// as is) and answers the mall's reply.
//   start: WyyxStandIn.start(port)   or   java stubs.wyyx.WyyxStandIn <port>   (default 18107)
package stubs.wyyx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class WyyxStandIn extends StandInBase {

	private static final Map<String, List<Object>> packages = new LinkedHashMap<String, List<Object>>();

	public static Server start(int port) throws Exception {
		return serve(port, new WyyxStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18107).join();
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/packages")) {
			writeJson(res, packages);
			return;
		}
		if (target.equals("/stub/push_order")) {
			String url = form.get("callback");
			write(res, "application/json", post(url, body));
			return;
		}
		String method = form.containsKey("method") ? form.get("method") : "";
		// Only the presence of sign and appKey is checked here; the sign is never recomputed,
		// unlike Yanxuan, which verifies it against the request.
		if (form.get("sign") == null || form.get("appKey") == null) {
			writeJson(res, map("code", 1004, "data", null, "errorString", "Error SIGN"));
			return;
		}
		if ("yx.supplier.push.order.package".equals(method)) {
			com.fasterxml.jackson.databind.JsonNode data = json(form.get("data"));
			String outNumber = data.path("outNumber").asText("");
			if (outNumber.isEmpty()) {
				writeJson(res, map("code", 1001, "data", false, "errorString", "outNumber required"));
				return;
			}
			List<Object> l = packages.get(outNumber);
			if (l == null) {
				l = new ArrayList<Object>();
				packages.put(outNumber, l);
			}
			l.add(data.path("packages"));
			writeJson(res, map("code", 200, "data", true, "errorString", ""));
			return;
		}
		writeJson(res, map("code", 1001, "data", null, "errorString", "Error method " + method));
	}
}
