// Stand-in for the SF Express BSP XML interface (bsp-oisp.sf-express.com/bsp-oisp/sfexpressService),
// which cannot be reached here; the setting sf.server.url points com.mirifen.service.sfExpress at
// it. Requests are forms with xml (<Request service=".."><Head>client code</Head><Body>..</Body>)
// and verifyCode = Base64(MD5(xml + checkword)) with the checkword of the client code in Head (the
// clients below; an unknown client or a wrong verifyCode answers error 4001).
// OrderService takes an order and answers its mailno (waybill), the destcode of the receiver's city
// (d_city, else the city in d_address) and the origincode of the sender's (j_address) as city area
// codes (a city not listed below gets a code derived from its name);
// OrderSearchService answers a placed order again; RouteService answers the routes of the waybills
// asked (a new waybill starts with opcode 50 收件); OrderZDService answers sub-waybills.
// Errors come back as <Head>ERR</Head><ERROR code="..">. Test controls: POST /stub/route?mailno=..
// &opcode=..[&remark=..] adds a route (44 派件, 80 签收 ...); GET /stub/orders.
//   start: SfStandIn.start(port)   or   java stubs.sf.SfStandIn <port>   (default 18113)
package stubs.sf;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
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

public class SfStandIn extends StandInBase {

	private static final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, List<Map<String, String>>> routes = new LinkedHashMap<String, List<Map<String, String>>>();

	private static final Pattern SERVICE = Pattern.compile("<Request\\s+service=\"([^\"]+)\"");
	private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern HEAD = Pattern.compile("<Head>([^<]*)</Head>");

	/** client code -> checkword: the client of the settings sf.server.clientcode / sf.server.checkword */
	private static final Map<String, String> CLIENTS = new LinkedHashMap<String, String>();
	static {
		CLIENTS.put("sf-dev", "sf-dev-checkword");
	}

	/** City area codes by city name (without 市). */
	private static final String[][] CITY_CODES = { { "北京", "010" }, { "上海", "021" }, { "天津", "022" }, { "重庆", "023" },
			{ "广州", "020" }, { "深圳", "755" }, { "杭州", "571" }, { "南京", "025" }, { "成都", "028" }, { "武汉", "027" } };

	/** The area code of the first listed city the text names; else three digits derived from the text. */
	private static String cityCode(String text) {
		String t = text == null ? "" : text;
		for (String[] c : CITY_CODES) {
			if (t.contains(c[0])) {
				return c[1];
			}
		}
		// A city not in the table gets an invented code (100 to 999) from its name's hash, not a
		// real SF area code.
		return String.valueOf(100 + Math.abs(t.replace("市", "").hashCode()) % 900);
	}

	public static Server start(int port) throws Exception {
		return serve(port, new SfStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18113).join();
	}

	public static synchronized void addRoute(String mailno, String opcode, String remark) {
		List<Map<String, String>> l = routes.get(mailno);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			routes.put(mailno, l);
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("accept_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Every route carries the fixed place 北京市 whatever the waybill's cities, while real SF
		// routes name the place of each scan.
		r.put("accept_address", "北京市");
		r.put("remark", remark);
		r.put("opcode", opcode);
		l.add(r);
	}

	/** The attributes of the first element with this name in xml. */
	private static Map<String, String> attrs(String xml, String element) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		int i = xml.indexOf("<" + element + " ");
		if (i < 0) {
			return m;
		}
		String tag = xml.substring(i, xml.indexOf('>', i));
		Matcher a = ATTR.matcher(tag);
		while (a.find()) {
			m.put(a.group(1), a.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return m;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String ok(String service, String body) {
		return "<?xml version='1.0' encoding='UTF-8'?><Response service=\"" + service + "\"><Head>OK</Head><Body>" + body + "</Body></Response>";
	}

	private static String err(String service, String code, String msg) {
		return "<?xml version='1.0' encoding='UTF-8'?><Response service=\"" + service + "\"><Head>ERR</Head><ERROR code=\"" + code + "\">"
				+ esc(msg) + "</ERROR></Response>";
	}

	private static String orderResponse(Map<String, String> o) {
		return "<OrderResponse orderid=\"" + esc(o.get("orderid")) + "\" mailno=\"" + esc(o.get("mailno")) + "\" origincode=\"" + esc(o.get("origincode")) + "\" destcode=\""
				+ esc(o.get("destcode")) + "\" filter_result=\"2\"/>";
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/route")) {
			addRoute(form.get("mailno"), form.get("opcode"), form.containsKey("remark") ? form.get("remark") : form.get("opcode"));
			writeJson(res, routes.get(form.get("mailno")));
			return;
		}
		if (target.equals("/stub/orders")) {
			writeJson(res, map("orders", orders, "routes", routes));
			return;
		}
		String xml = form.containsKey("xml") ? form.get("xml") : "";
		Matcher sm = SERVICE.matcher(xml);
		String service = sm.find() ? sm.group(1) : "";
		Matcher head = HEAD.matcher(xml);
		String checkword = CLIENTS.get(head.find() ? head.group(1).trim() : "");
		if (checkword == null || !Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
				.digest((xml + checkword).getBytes(StandardCharsets.UTF_8))).equals(form.get("verifyCode"))) {
			write(res, "text/xml", err(service, "4001", "系统发生数据错误或运行时异常"));
			return;
		}
		if (service.equals("OrderService")) {
			Map<String, String> o = attrs(xml, "Order");
			String orderid = o.get("orderid");
			if (orderid == null || orderid.isEmpty()) {
				write(res, "text/xml", err(service, "8013", "未传入订单号"));
				return;
			}
			if (orders.containsKey(orderid)) {
				write(res, "text/xml", err(service, "8016", "重复下单"));
				return;
			}
			if (o.get("d_address") == null || o.get("d_address").isEmpty()) {
				write(res, "text/xml", err(service, "8014", "到件方地址不能为空"));
				return;
			}
			o.put("mailno", next("444"));
			o.put("destcode", cityCode(o.get("d_city") == null || o.get("d_city").isEmpty() ? o.get("d_address") : o.get("d_city")));
			o.put("origincode", cityCode(o.get("j_address")));
			orders.put(orderid, o);
			addRoute(o.get("mailno"), "50", "顺丰速运 已收取快件");
			write(res, "text/xml", ok(service, orderResponse(o)));
		} else if (service.equals("OrderSearchService")) {
			Map<String, String> o = orders.get(attrs(xml, "OrderSearch").get("orderid"));
			write(res, "text/xml", o == null ? err(service, "8018", "未获取到订单信息") : ok(service, orderResponse(o)));
		} else if (service.equals("RouteService")) {
			StringBuilder sb = new StringBuilder();
			String numbers = attrs(xml, "RouteRequest").get("tracking_number");
			for (String n : numbers == null ? new String[0] : numbers.split(",")) {
				List<Map<String, String>> l = routes.get(n.trim());
				if (l == null) {
					continue;
				}
				sb.append("<RouteResponse mailno=\"").append(esc(n.trim())).append("\">");
				for (Map<String, String> r : l) {
					sb.append("<Route");
					for (Map.Entry<String, String> e : r.entrySet()) {
						sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
					}
					sb.append("/>");
				}
				sb.append("</RouteResponse>");
			}
			write(res, "text/xml", ok(service, sb.toString()));
		} else if (service.equals("OrderZDService")) {
			Map<String, String> zd = attrs(xml, "OrderZD");
			Map<String, String> o = orders.get(zd.get("orderid"));
			if (o == null) {
				write(res, "text/xml", err(service, "8018", "未获取到订单信息"));
				return;
			}
			int n = Integer.parseInt(zd.containsKey("parcel_quantity") ? zd.get("parcel_quantity") : "1");
			StringBuilder sub = new StringBuilder();
			for (int i = 0; i < n; i++) {
				sub.append(i > 0 ? "," : "").append(next("445"));
			}
			write(res, "text/xml", ok(service, "<OrderZDResponse><OrderZDResponse orderid=\"" + esc(o.get("orderid")) + "\" main_mailno=\""
					+ esc(o.get("mailno")) + "\" mailno_zd=\"" + sub + "\"/></OrderZDResponse>"));
		} else {
			write(res, "text/xml", err(service, "4001", "unknown service"));
		}
	}
}
