// Stand-in for the WeChat Pay merchant API server (api.mch.weixin.qq.com), which cannot be reached
// here. The setting wechat.pay.base points the code at it. It keeps the orders the code places
// (pay/unifiedorder) and answers pay/orderquery, pay/closeorder and secapi/pay/refund as the
// protocol describes. No order is ever paid unless a test says so: until then an order is NOTPAY
// (billing answers "unpaid").
//   start: WechatPayServerStub.start(port)   or   java stubs.wechat.WechatPayServerStub <port>
//   test controls: POST /stub/key?mch_id=..&key=.. (the merchant key: requests are then checked
//   and answers and notices signed with it), POST /stub/paid?out_trade_no=..[&notify=1] (the buyer
//   paid: the order becomes SUCCESS; the answer is the payment notice XML, which with notify=1 is
//   also posted to the order's notify_url, the answer then being the mall's reply),
//   GET /stub/orders (the orders as JSON). The same is reachable through the static methods.
package stubs.wechat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

import stubs.StandInBase;

public class WechatPayServerStub extends AbstractHandler {

	private static final Map<String, String> keys = new HashMap<String, String>(); // mch_id -> key
	private static final Map<String, SortedMap<String, String>> orders = new LinkedHashMap<String, SortedMap<String, String>>();

	public static Server start(int port) throws Exception {
		Server server = new Server(port);
		server.setHandler(new WechatPayServerStub());
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18092).join();
	}

	// ---------------- test controls ----------------

	public static synchronized void setKey(String mchId, String key) {
		keys.put(mchId, key);
	}

	/**
	 * The buyer paid the order out_trade_no. Returns the payment notice as WeChat Pay would post
	 * it (signed when the merchant key is known), or null for an unknown order.
	 */
	public static synchronized String setPaid(String outTradeNo) {
		SortedMap<String, String> o = orders.get(outTradeNo);
		if (o == null) {
			return null;
		}
		if (!"SUCCESS".equals(o.get("trade_state"))) {
			o.put("trade_state", "SUCCESS");
			o.put("transaction_id", "42" + System.currentTimeMillis() + (int) (Math.random() * 1000));
			o.put("time_end", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		}
		return noticeXml(outTradeNo);
	}

	/** The payment notice of a paid order, or null. */
	public static synchronized String noticeXml(String outTradeNo) {
		SortedMap<String, String> o = orders.get(outTradeNo);
		if (o == null || !"SUCCESS".equals(o.get("trade_state"))) {
			return null;
		}
		SortedMap<String, String> n = paidFields(o);
		n.put("return_code", "SUCCESS");
		n.put("nonce_str", nonce());
		return xml(signed(n, o.get("mch_id")));
	}

	/** A copy of the order (the unified-order parameters plus trade_state ...). */
	public static synchronized Map<String, String> order(String outTradeNo) {
		SortedMap<String, String> o = orders.get(outTradeNo);
		return o == null ? null : new TreeMap<String, String>(o);
	}

	// ---------------- protocol ----------------

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		baseRequest.setHandled(true);
		String body = StandInBase.read(req.getInputStream());
		String answer;
		if (target.startsWith("/stub/")) {
			answer = control(target, req);
			res.setContentType(target.equals("/stub/orders") ? "application/json;charset=utf-8" : "text/xml;charset=utf-8");
		} else {
			synchronized (WechatPayServerStub.class) {
				answer = protocol(target, body);
			}
			res.setContentType("text/xml;charset=utf-8");
		}
		res.getOutputStream().write((answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8));
	}

	private String protocol(String path, String body) {
		SortedMap<String, String> p;
		try {
			p = parse(body);
		} catch (Exception e) {
			return fail("XML格式错误");
		}
		String mchId = p.get("mch_id");
		if (empty(p.get("appid")) || empty(mchId) || empty(p.get("nonce_str")) || empty(p.get("sign"))) {
			return fail("缺少参数");
		}
		// The signature is checked only once a key was set for this mch_id through /stub/key or
		// setKey; without one any sign value passes and answers go unsigned, whereas WeChat Pay
		// always verifies the request signature and signs its answers.
		if (keys.containsKey(mchId) && !sign(p, keys.get(mchId)).equalsIgnoreCase(p.get("sign"))) {
			return fail("签名错误");
		}
		SortedMap<String, String> a = new TreeMap<String, String>();
		a.put("return_code", "SUCCESS");
		a.put("return_msg", "OK");
		a.put("appid", p.get("appid"));
		a.put("mch_id", mchId);
		a.put("nonce_str", nonce());
		String outTradeNo = p.get("out_trade_no");
		SortedMap<String, String> o = outTradeNo == null ? null : orders.get(outTradeNo);
		if (path.equals("/pay/unifiedorder")) {
			for (String k : new String[] { "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type" }) {
				if (empty(p.get(k))) {
					return fail("缺少参数" + k);
				}
			}
			if ("JSAPI".equals(p.get("trade_type")) && empty(p.get("openid"))) {
				return fail("JSAPI支付必须传openid");
			}
			if (o != null && !"NOTPAY".equals(o.get("trade_state"))) {
				return result(a, "ORDERPAID".equals(state(o)) ? "ORDERPAID" : "OUT_TRADE_NO_USED", "商户订单号重复", mchId);
			}
			o = new TreeMap<String, String>(p);
			o.remove("sign");
			o.put("trade_state", "NOTPAY");
			o.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
			orders.put(outTradeNo, o);
			a.put("result_code", "SUCCESS");
			a.put("trade_type", p.get("trade_type"));
			a.put("prepay_id", o.get("prepay_id"));
			return xml(signed(a, mchId));
		}
		if (o == null) {
			return result(a, "ORDERNOTEXIST", "订单不存在", mchId);
		}
		if (path.equals("/pay/orderquery")) {
			a.put("result_code", "SUCCESS");
			a.put("out_trade_no", outTradeNo);
			a.put("trade_state", o.get("trade_state"));
			if ("SUCCESS".equals(o.get("trade_state"))) {
				a.putAll(paidFields(o));
			} else {
				a.put("trade_state_desc", "CLOSED".equals(o.get("trade_state")) ? "订单已关闭" : "订单未支付");
			}
			return xml(signed(a, mchId));
		}
		if (path.equals("/pay/closeorder")) {
			if ("SUCCESS".equals(o.get("trade_state"))) {
				return result(a, "ORDERPAID", "订单已支付，不能发起关单", mchId);
			}
			if ("CLOSED".equals(o.get("trade_state"))) {
				return result(a, "ORDERCLOSED", "订单已关闭", mchId);
			}
			o.put("trade_state", "CLOSED");
			a.put("result_code", "SUCCESS");
			return xml(signed(a, mchId));
		}
		// The refund is taken over plain HTTP with no client certificate, whereas WeChat Pay
		// demands the merchant's certificate on secapi paths.
		if (path.equals("/secapi/pay/refund")) {
			if (!"SUCCESS".equals(o.get("trade_state"))) {
				return result(a, "TRADE_STATE_ERROR", "订单状态错误", mchId);
			}
			long total = Long.parseLong(o.get("total_fee"));
			long refunded = o.containsKey("refunded_fee") ? Long.parseLong(o.get("refunded_fee")) : 0L;
			long fee;
			try {
				fee = Long.parseLong(p.get("refund_fee"));
			} catch (RuntimeException e) {
				return fail("refund_fee格式错误");
			}
			if (!String.valueOf(total).equals(p.get("total_fee"))) {
				return result(a, "INVALID_REQUEST", "订单金额与实际不符", mchId);
			}
			if (fee <= 0 || refunded + fee > total) {
				return result(a, "NOTENOUGH", "退款金额大于支付金额", mchId);
			}
			o.put("refunded_fee", String.valueOf(refunded + fee));
			a.put("result_code", "SUCCESS");
			a.put("transaction_id", o.get("transaction_id"));
			a.put("out_trade_no", outTradeNo);
			a.put("out_refund_no", p.get("out_refund_no"));
			a.put("refund_id", "50" + System.currentTimeMillis());
			a.put("refund_fee", String.valueOf(fee));
			a.put("total_fee", o.get("total_fee"));
			a.put("cash_fee", o.get("total_fee"));
			return xml(signed(a, mchId));
		}
		return fail("未知接口" + path);
	}

	private String control(String path, HttpServletRequest req) {
		if (path.equals("/stub/key")) {
			setKey(req.getParameter("mch_id"), req.getParameter("key"));
			return "<xml><return_code>SUCCESS</return_code></xml>";
		}
		if (path.equals("/stub/orders")) {
			synchronized (WechatPayServerStub.class) {
				return JSONObject.fromObject(orders).toString();
			}
		}
		if (path.equals("/stub/paid")) {
			String outTradeNo = req.getParameter("out_trade_no");
			String notice = setPaid(outTradeNo);
			if (notice == null || !"1".equals(req.getParameter("notify"))) {
				return notice;
			}
			// The payment notice reaches notify_url only when a test asks with notify=1, and only
			// once, whereas WeChat Pay posts it by itself after payment and repeats it until the
			// mall answers SUCCESS.
			return post(order(outTradeNo).get("notify_url"), notice);
		}
		return null;
	}

	private static String state(SortedMap<String, String> o) {
		return "SUCCESS".equals(o.get("trade_state")) ? "ORDERPAID" : o.get("trade_state");
	}

	private static SortedMap<String, String> paidFields(SortedMap<String, String> o) {
		SortedMap<String, String> n = new TreeMap<String, String>();
		for (String k : new String[] { "appid", "mch_id", "openid", "trade_type", "total_fee", "out_trade_no", "attach", "transaction_id", "time_end" }) {
			if (o.get(k) != null) {
				n.put(k, o.get(k));
			}
		}
		n.put("result_code", "SUCCESS");
		n.put("is_subscribe", "Y");
		n.put("bank_type", "OTHERS");
		n.put("fee_type", "CNY");
		n.put("cash_fee", o.get("total_fee"));
		return n;
	}

	private static String result(SortedMap<String, String> a, String errCode, String desc, String mchId) {
		a.put("result_code", "FAIL");
		a.put("err_code", errCode);
		a.put("err_code_des", desc);
		return xml(signed(a, mchId));
	}

	private static String fail(String msg) {
		return "<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[" + msg + "]]></return_msg></xml>";
	}

	private static SortedMap<String, String> signed(SortedMap<String, String> a, String mchId) {
		if (keys.containsKey(mchId)) {
			a.put("sign", sign(a, keys.get(mchId)));
		}
		return a;
	}

	/** MD5 signature of the protocol: sorted non-empty k=v& without sign, then key=KEY. */
	public static String sign(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		// Only the MD5 form is built, and a sign_type of HMAC-SHA256 in the request is ignored,
		// while WeChat Pay then signs and checks with HMAC-SHA256 under the merchant key.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		sb.append("key=").append(key);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String xml(Map<String, String> m) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : m.entrySet()) {
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	private static SortedMap<String, String> parse(String xml) throws Exception {
		Document doc = DocumentHelper.parseText(xml);
		SortedMap<String, String> m = new TreeMap<String, String>();
		for (Object o : doc.getRootElement().elements()) {
			m.put(((Element) o).getName(), ((Element) o).getText());
		}
		return m;
	}

	private static String post(String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
			return in == null ? "" : StandInBase.read(in);
		} catch (IOException e) {
			return "notify failed: " + e;
		}
	}

	private static String nonce() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
