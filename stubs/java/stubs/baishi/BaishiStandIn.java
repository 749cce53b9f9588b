// Stand-in for the BaiShi / Best Express (百世快递) open API (openapi.800best.com/api-server/kd/api/process),
// which cannot be reached here; the setting baishi.server.url points
// com.mirifen.service.baishiExpress at it. Requests are forms with partnerID, serviceType, bizData
// (JSON) and sign. KD_WAYBILL_APPLY_NOTIFY answers a mail number (waybill) with sorting data for
// each EDIPrintDetailList entry; KD_TRACE_QUERY answers the traces of the mail numbers asked: a new
// waybill starts with one 收件 scan. Test controls: POST /stub/trace?mailNo=..&scanType=..
// [&remark=..] adds a scan (到件, 派件, 签收 ...); GET /stub/waybills.
//   start: BaishiStandIn.start(port)   or   java stubs.baishi.BaishiStandIn <port>   (default 18108)
package stubs.baishi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class BaishiStandIn extends StandInBase {

	private static final Map<String, List<Map<String, Object>>> waybills = new LinkedHashMap<String, List<Map<String, Object>>>();

	public static Server start(int port) throws Exception {
		return serve(port, new BaishiStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18108).join();
	}

	public static synchronized void addScan(String mailNo, String scanType, String remark) {
		List<Map<String, Object>> l = waybills.get(mailNo);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			waybills.put(mailNo, l);
		}
		l.add(map("scanType", scanType, "acceptTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				"acceptAddress", "北京市", "remark", remark));
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/trace")) {
			addScan(form.get("mailNo"), form.get("scanType"), form.containsKey("remark") ? form.get("remark") : form.get("scanType"));
			writeJson(res, waybills.get(form.get("mailNo")));
			return;
		}
		if (target.equals("/stub/waybills")) {
			writeJson(res, waybills);
			return;
		}
		String service = form.containsKey("serviceType") ? form.get("serviceType") : "";
		// The sign only has to be present and is never checked against bizData, unlike the Best
		// Express API, which verifies it.
		if (form.get("sign") == null || form.get("partnerID") == null) {
			writeJson(res, map("result", false, "errorCode", "S01", "errorDescription", "sign / partnerID required"));
			return;
		}
		JsonNode biz = json(form.get("bizData"));
		if ("KD_WAYBILL_APPLY_NOTIFY".equals(service)) {
			List<Object> out = new ArrayList<Object>();
			for (JsonNode d : biz.path("EDIPrintDetailList")) {
				if (d.path("receiveMan").asText("").isEmpty()) {
					writeJson(res, map("result", false, "errorCode", "S12", "errorDescription", "收件人不能为空"));
					return;
				}
				String mailNo = next("5");
				addScan(mailNo, "收件", "快件已被揽收");
				out.add(map("txLogisticID", d.path("txLogisticID").asText(""), "mailNo", mailNo,
						"markDestination", d.path("receiveCity").asText("") + "转" + d.path("receiveCounty").asText(""),
						"sortingSiteName", "北京转运中心", "sortingSiteCode", "010", "sortingCode", "A01", "pkgCode", "P01",
						"billProvideSiteName", "北京网点", "billProvideSiteCode", "010001"));
			}
			writeJson(res, map("result", true, "errorCode", "", "errorDescription", "", "EDIPrintDetailList", out));
		} else if ("KD_TRACE_QUERY".equals(service)) {
			List<Object> logs = new ArrayList<Object>();
			for (JsonNode m : biz.path("mailNos").path("mailNo")) {
				List<Map<String, Object>> l = waybills.get(m.asText());
				if (l != null) {
					logs.add(map("mailNo", m.asText(), "traces", map("trace", l)));
				}
			}
			writeJson(res, map("result", true, "errorCode", "", "errorDescription", "", "traceLogs", logs));
		} else {
			writeJson(res, map("result", false, "errorCode", "S02", "errorDescription", "unknown serviceType " + service));
		}
	}
}
