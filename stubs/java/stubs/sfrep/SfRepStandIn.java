// Stand-in for the SF warehouse WMS web service (bsp-wms/ws/OutsideToLscmServiceImpl), which cannot
// be reached here; the setting sf.rep.url points com.mirifen.service.sfRepExpress at it. It takes
// the SOAP call outsideToLscmService(arg0 = request XML) and answers <return> with the response
// XML: goods (wmsMerchantCatalogBatchRequest), purchase in-orders (wmsPurchaseOrderRequest) and
// sale orders (wmsSailOrderRequest) are accepted with <result>1</result> (a sale order gets its
// waybill then); wmsRealTimeInventoryBalanceQueryRequest answers stock for each item asked;
// wmsSailOrderStatusQueryRequest answers the order's waybill and steps.
// Test controls: POST /stub/step?order=..&status=..[&remark=..] adds a step; GET /stub/orders.
//   start: SfRepStandIn.start(port)   or   java stubs.sfrep.SfRepStandIn <port>   (default 18114)
package stubs.sfrep;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class SfRepStandIn extends StandInBase {

	private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
	private static final List<String> received = new ArrayList<String>();

	private static final Pattern ARG = Pattern.compile("<arg0>(.*?)</arg0>", Pattern.DOTALL);
	private static final Pattern ROOT = Pattern.compile("<(\\w+)>");

	public static Server start(int port) throws Exception {
		return serve(port, new SfRepStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18114).join();
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@SuppressWarnings("unchecked")
	public static synchronized void addStep(String order, String status, String remark) {
		Map<String, Object> o = orders.get(order);
		if (o != null) {
			((List<String[]>) o.get("steps")).add(new String[]{new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "北京", status, remark});
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/step")) {
			addStep(form.get("order"), form.get("status"), form.containsKey("remark") ? form.get("remark") : form.get("status"));
			writeJson(res, orders.get(form.get("order")));
			return;
		}
		if (target.equals("/stub/orders")) {
			writeJson(res, map("orders", orders, "received", received));
			return;
		}
		Matcher am = ARG.matcher(body);
		String xml = am.find() ? am.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
		Matcher rm = ROOT.matcher(xml);
		String root = rm.find() ? rm.group(1) : "";
		received.add(root);
		String response;
		if (root.equals("wmsSailOrderRequest")) {
			String erp = tag(xml, "erp_order");
			Map<String, Object> o = map("order", erp, "waybill", next("SF"), "steps", new ArrayList<String[]>());
			orders.put(erp, o);
			addStep(erp, "2900", "订单已接收");
			response = "<wmsSailOrderResponse><result>" + (erp.isEmpty() ? "2" : "1") + "</result><note></note></wmsSailOrderResponse>";
		} else if (root.equals("wmsPurchaseOrderRequest") || root.equals("wmsMerchantCatalogBatchRequest")) {
			String r = root.replace("Request", "Response");
			response = "<" + r + "><result>1</result><note></note></" + r + ">";
		} else if (root.equals("wmsRealTimeInventoryBalanceQueryRequest")) {
			StringBuilder sb = new StringBuilder("<wmsRealTimeInventoryBalanceQueryResponse><result>1</result><itemlist>");
			Matcher items = Pattern.compile("<item>([^<]*)</item>").matcher(tag(xml, "itemlist"));
			// Each SKU asked for gets the same fixed figures (100 total, 90 available, 10 in
			// transit), whatever purchase or sale orders came before, whereas the real warehouse
			// service reports the stock it actually holds.
			while (items.find()) {
				sb.append("<item><sku_no>").append(items.group(1)).append("</sku_no><total_stock>100</total_stock>")
						.append("<available_stock>90</available_stock><in_transit_stock>10</in_transit_stock></item>");
			}
			response = sb.append("</itemlist></wmsRealTimeInventoryBalanceQueryResponse>").toString();
		} else if (root.equals("wmsSailOrderStatusQueryRequest")) {
			Map<String, Object> o = orders.get(tag(xml, "orderid"));
			if (o == null) {
				response = "<wmsSailOrderStatusQueryResponse><result>2</result><note>order not found</note></wmsSailOrderStatusQueryResponse>";
			} else {
				StringBuilder sb = new StringBuilder("<wmsSailOrderStatusQueryResponse><result>1</result><order><order_id>")
						.append(o.get("order")).append("</order_id><waybill_no>").append(o.get("waybill")).append("</waybill_no><steps>");
				for (String[] s : (List<String[]>) o.get("steps")) {
					sb.append("<step><acceptTime>").append(s[0]).append("</acceptTime><acceptAddress>").append(s[1])
							.append("</acceptAddress><status>").append(s[2]).append("</status><remark>").append(s[3]).append("</remark></step>");
				}
				response = sb.append("</steps></order></wmsSailOrderStatusQueryResponse>").toString();
			}
		} else {
			response = "<response><result>2</result><note>unknown request " + root + "</note></response>";
		}
		write(res, "text/xml", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns2:outsideToLscmServiceResponse xmlns:ns2=\"http://service.lscm.sf.com/\"><return>" + esc(response)
				+ "</return></ns2:outsideToLscmServiceResponse></soap:Body></soap:Envelope>");
	}
}
