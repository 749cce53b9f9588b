// Stand-in for the Alipay open platform gateway (openapi.alipay.com/gateway.do), which cannot be
// reached here. The setting alipay.gateway points the code at it. It checks the RSA2 signature of
// each request with the application's public key, answers alipay.trade.query / close / refund and
// monitor.heartbeat.syn as the protocol describes, and signs its answers with a key pair of its own
// whose public half is the setting alipay.public.key. The buyer's WAP pay form (method
// alipay.trade.wap.pay, posted by a browser) opens a trade WAIT_BUYER_PAY. No trade is ever paid
// unless a test says so (billing answers "unpaid").
//   start: AlipayServerStub.start(port)   or   java stubs.alipay.AlipayServerStub <port>
//   test controls: POST /stub/paid?out_trade_no=..[&total_amount=..][&seller_email=..][&notify=1]
//   (the buyer paid: TRADE_SUCCESS; the answer is the signed asynchronous notice as a query
//   string, which with notify=1 is also posted to the trade's notify_url, the answer then being
//   the mall's reply), GET /stub/trades (the trades as JSON). The same through the static methods.
// The keys below are test keys made for this stand-in only.
package stubs.alipay;

import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

import stubs.StandInBase;

public class AlipayServerStub extends AbstractHandler {

	/** Alipay's private key (its public half is the setting alipay.public.key). */
	static final String ALIPAY_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC/ZbZH5X71C1DhsHslhhzh20h7slAm005axWGQxRZxMkulO208eJ2nN8ZM6r8ZKcUGyeoZPf3kM2PhL0MZpOYxp5z/qDcSEZLCHLeahZqP9nz1pmA5QzrygSiCgs1//prYxhNK/Q6lNrq29eQE/ikfZRv+Fy1E73u28XMHi/cHWJD0WkGe9kT/b6oIoQn10VVAt3HXIPonUEmQVOTnBC0LRxf47BEQRn2kBCO7eaPfqR9mh5R1cpwHVnc9uoguITgeN7tnr/nNJraXL0zG7P5+JFIHwuKCqP7nmmrpb066XoSqecgqzOsC8PUEQNfk+P2mM/1MJ0ehVl0N82LtTUNJOyTAFSXJjfBCYVYWLPyJFkKkF413PxUqp0D6sDpVBPfvY/FKFCvfdVlApc1r1/E/HokdSyl3Cu2rUJ30i2K1lU3eYXl8VcwYGRcYSo8LZpjlDjE6E8yg5G2rr63IzcpL1/rLf3Xh8fabVgRYwZWyxOzLL0ZCK5JMi0nBc0PvwZqdFNevPr15UbH0nXBaTqdJfwKUqRUtZzPiW6nl4BsKkxU/pj1AJ5idUlM0bnEqjYp+rhY4+pTftmpbSBq26oJvbDLu7e6Z7eUrrOKYb6ySJkIq0YZikLnl6hTKtQMECdk5w4tUc4snqEH/QQ/uFBFrBzJgaxAwoU1zGMaCdMd2ez7dsqEdeEc9CBEVrBNvkmsx/LaXrl6wxQsUJt62FchQ7jbfmBovyYIxhTXrOkFSCJSLsrvDdsoY1MEmSMPWZ3dyIfGSh+YGLtd59HM30KnbZUn7AfdIZVfIEyloG7O8YjNBQ3c53tM3CTGHOfBfJ3onKQVAIbXLj4OoLg/VXlwMwNz/S05oPmy0d01tetOXaUFHd/pRYs1hqBlv7S3h9LiQ6rAz7MwZCGFWJcT/9/R5zXyT8AHTE7A0MjRDHNCpIf8gfZ0/ZUXqTZfQHq0nTEh2ddtUA0hOuluYnoWeKxDwG+QjecPrbNfC+Pv0FZ6kv6IqudaHqQReCB3x+tPa970+kEjwmMQX3oNCmvZE34cvrdKZjBCcf30DAvmopok7/wHVQE0jhuu5WZlAHEXFTUaQC+NiK9fEg8aNvXbsvWXlQVxSYKiESPXJmsQDlcOzM/P2NDEoml8cl32vuLpirdkaJssC6hnlwCGbcrGxqkEOiBzOsZTsfXo2uV5KnNozqSEwo7tIidxoED60hdZ0hTWRlnR6JcXIOEcBiUgRmxNe7t3hy0Vwjtk2oxpAcEnpVM/coHA/M3U/lH+P74HNVqkdB4biU7mngatw3W8bQL+Ad/GlHaVJzwv+j3K8j0h/N7CQ3mg2A9xTZqGjq3W9n+bFGk2OduEklCZPeRZKzPQ5XaSl4cuRZXMiuNKyU+nOn6+YwOBh8P7oZuKKFyiYAgGN8w86TFyZKEKQr+Qu7LtEeW34psRpEQzto12skrjGNSHyjy4FuWiYD+DWy2weuqmQHSdLJWgGO+kesw8jhYlXJOHZSZuriM7NHlnGfKxPgOlJlcDikvi2hvhH/UUDQjNzviCk0L1YifdDW4Bm7/0Lnz9wA9eL2Dj1LT9=";
	/** The application's public key (its private half is the setting alipay.private.key). */
	static final String APP_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzMi3r3M3jI8X1Ye2mWOujmxyZPYjfYa+LmLca3iy4lbGCH/uOWZM25kTpQFMjMyuz1xQqOZRU/MSPmKAx9ebwp1zfIwQSPT/rCb1vEpNMSYAJg/TKDht3ecT7w6i/fMoOZ5VrGvWUBvs5Mh5T96isit5hjBH3wYWoF1H6fkQiFU7BQ1GUM/AJznCu177ZXD6idXPfeQQ0o1EggCDRdXjeuGLluT3RWxHvdfjBPE6PXt0uCifHGWX0uHnorpP73LQVsDJCK4XMdlzx5+2b04MXvKyuWy44paQi11CzaKY00bLCCcFVOuQWVqlJHLmHdqCC6L/oyP7cTIdBkn52lWgMwIDAQAB";

	private static final Map<String, Map<String, String>> trades = new LinkedHashMap<String, Map<String, String>>();

	public static Server start(int port) throws Exception {
		Server server = new Server(port);
		server.setHandler(new AlipayServerStub());
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18093).join();
	}

	// ---------------- test controls ----------------

	/**
	 * The buyer paid out_trade_no (a trade not opened through the pay form is opened with
	 * totalAmount). Returns the asynchronous notice parameters, signed.
	 */
	public static synchronized Map<String, String> setPaid(String outTradeNo, String totalAmount, String sellerEmail) throws AlipayApiException {
		Map<String, String> t = trades.get(outTradeNo);
		if (t == null) {
			t = new HashMap<String, String>();
			t.put("out_trade_no", outTradeNo);
			t.put("total_amount", totalAmount == null ? "0.01" : totalAmount);
			trades.put(outTradeNo, t);
		}
		if (!"TRADE_SUCCESS".equals(t.get("trade_status"))) {
			t.put("trade_status", "TRADE_SUCCESS");
			t.put("trade_no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "2200" + System.currentTimeMillis());
			t.put("gmt_payment", now());
			t.put("buyer_id", "2088102177846880");
			t.put("buyer_logon_id", "buy***@example.com");
		}
		Map<String, String> n = new TreeMap<String, String>();
		n.put("notify_time", now());
		n.put("notify_type", "trade_status_sync");
		n.put("notify_id", "ac05099524730693a8b330c5ecf72da" + System.currentTimeMillis() % 1000);
		n.put("charset", "utf-8");
		n.put("version", "1.0");
		n.put("sign_type", "RSA2");
		for (String k : new String[] { "app_id", "trade_no", "out_trade_no", "buyer_id", "buyer_logon_id", "trade_status", "total_amount", "gmt_payment", "subject", "passback_params" }) {
			if (t.get(k) != null) {
				n.put(k, t.get(k));
			}
		}
		n.put("receipt_amount", t.get("total_amount"));
		n.put("seller_id", "2088101117955611");
		n.put("seller_email", sellerEmail == null ? "" : sellerEmail);
		n.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(n), ALIPAY_PRIVATE_KEY, "utf-8", "RSA2"));
		return n;
	}

	public static synchronized Map<String, String> trade(String outTradeNo) {
		Map<String, String> t = trades.get(outTradeNo);
		return t == null ? null : new HashMap<String, String>(t);
	}


	// ---------------- protocol ----------------

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		baseRequest.setHandled(true);
		Map<String, String> p = new HashMap<String, String>();
		parse(req.getQueryString(), p);
		String type = req.getContentType();
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(StandInBase.read(req.getInputStream()), p);
		}
		String answer;
		try {
			if (target.startsWith("/stub/")) {
				answer = control(target, p);
				res.setContentType("text/plain;charset=utf-8");
			} else if ("alipay.trade.wap.pay".equals(p.get("method"))) {
				answer = wapPay(p);
				res.setContentType("text/html;charset=utf-8");
			} else {
				answer = gateway(p);
				res.setContentType("application/json;charset=utf-8");
			}
		} catch (AlipayApiException e) {
			throw new ServletException(e);
		}
		res.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
	}

	private String control(String target, Map<String, String> p) throws AlipayApiException {
		if (target.equals("/stub/trades")) {
			synchronized (AlipayServerStub.class) {
				return JSONObject.fromObject(trades).toString();
			}
		}
		if (target.equals("/stub/paid")) {
			Map<String, String> n = setPaid(p.get("out_trade_no"), p.get("total_amount"), p.get("seller_email"));
			String form = form(n);
			Map<String, String> t = trade(p.get("out_trade_no"));
			if ("1".equals(p.get("notify")) && t.get("notify_url") != null) {
				// Posts the notice once and returns the mall's reply. The real gateway keeps
				// resending a notice over the following hours until the mall answers with the text
				// success; this stub never resends.
				return post(t.get("notify_url"), form);
			}
			return form;
		}
		return "unknown control " + target;
	}

	/** The buyer's browser posts the signed pay form here: the trade opens, the cashier page shows. */
	private String wapPay(Map<String, String> p) throws AlipayApiException {
		if (!AlipaySignature.rsaCheckV2(p, APP_PUBLIC_KEY, "utf-8", "RSA2")) {
			return "<html><body>错误代码 invalid-signature 验签出错</body></html>";
		}
		JSONObject biz = JSONObject.fromObject(p.get("biz_content"));
		synchronized (AlipayServerStub.class) {
			Map<String, String> t = trades.get(biz.optString("out_trade_no"));
			if (t == null) {
				t = new HashMap<String, String>();
				trades.put(biz.optString("out_trade_no"), t);
				t.put("trade_status", "WAIT_BUYER_PAY");
			}
			t.put("out_trade_no", biz.optString("out_trade_no"));
			t.put("total_amount", biz.optString("total_amount"));
			t.put("subject", biz.optString("subject"));
			if (biz.has("passback_params")) {
				t.put("passback_params", biz.optString("passback_params"));
			}
			t.put("app_id", p.get("app_id"));
			t.put("notify_url", p.get("notify_url"));
			t.put("return_url", p.get("return_url"));
		}
		return "<html><body>支付宝收银台 " + biz.optString("subject") + " ￥" + biz.optString("total_amount") + "</body></html>";
	}

	private String gateway(Map<String, String> p) throws AlipayApiException {
		String method = p.get("method");
		String node = (method == null ? "error" : method.replace('.', '_')) + "_response";
		// A request with no sign gets the same invalid-signature answer as one with a wrong sign.
		// Alipay answers a missing sign with code 40001 and sub_code isv.missing-signature
		// instead.
		if (p.get("sign") == null || !AlipaySignature.rsaCheckV2(p, APP_PUBLIC_KEY, "utf-8", "RSA2")) {
			return signed(node, fail("40002", "Invalid Arguments", "isv.invalid-signature", "验签出错"));
		}
		JSONObject biz = p.get("biz_content") == null ? new JSONObject() : JSONObject.fromObject(p.get("biz_content"));
		if ("monitor.heartbeat.syn".equals(method)) {
			return signed(node, success());
		}
		Map<String, String> t;
		synchronized (AlipayServerStub.class) {
			t = trades.get(biz.optString("out_trade_no"));
			if (t == null && biz.optString("trade_no").length() > 0) {
				for (Map<String, String> x : trades.values()) {
					if (biz.optString("trade_no").equals(x.get("trade_no"))) {
						t = x;
					}
				}
			}
			if ("alipay.trade.query".equals(method) || "alipay.trade.close".equals(method) || "alipay.trade.refund".equals(method)) {
				if (t == null) {
					return signed(node, fail("40004", "Business Failed", "ACQ.TRADE_NOT_EXIST", "交易不存在"));
				}
				JSONObject a = success().element("out_trade_no", t.get("out_trade_no"));
				if (t.get("trade_no") != null) {
					a.put("trade_no", t.get("trade_no"));
				}
				if ("alipay.trade.query".equals(method)) {
					a.put("trade_status", t.get("trade_status"));
					a.put("total_amount", t.get("total_amount"));
					if ("TRADE_SUCCESS".equals(t.get("trade_status"))) {
						a.put("receipt_amount", t.get("total_amount"));
						a.put("buyer_user_id", t.get("buyer_id"));
						a.put("buyer_logon_id", t.get("buyer_logon_id"));
						a.put("send_pay_date", t.get("gmt_payment"));
					}
					return signed(node, a);
				}
				if ("alipay.trade.close".equals(method)) {
					if (!"WAIT_BUYER_PAY".equals(t.get("trade_status"))) {
						return signed(node, fail("40004", "Business Failed", "ACQ.TRADE_STATUS_ERROR", "交易状态不合法"));
					}
					t.put("trade_status", "TRADE_CLOSED");
					return signed(node, a);
				}
				if (!"TRADE_SUCCESS".equals(t.get("trade_status"))) {
					return signed(node, fail("40004", "Business Failed", "ACQ.TRADE_STATUS_ERROR", "交易状态不合法"));
				}
				double total = Double.parseDouble(t.get("total_amount"));
				double refunded = t.get("refund_fee") == null ? 0 : Double.parseDouble(t.get("refund_fee"));
				double amount = biz.optDouble("refund_amount", 0);
				if (amount <= 0 || refunded + amount > total + 1e-9) {
					return signed(node, fail("40004", "Business Failed", "ACQ.REFUND_AMT_NOT_EQUAL_TOTAL", "退款金额超限"));
				}
				// The trade stays TRADE_SUCCESS even when its refunds add up to the whole amount,
				// whereas Alipay marks a fully refunded trade TRADE_CLOSED. The request's
				// out_request_no is also ignored, so sending the same refund again refunds again
				// here, while Alipay treats a repeated out_request_no as the same refund.
				t.put("refund_fee", String.format("%.2f", refunded + amount));
				a.put("fund_change", "Y");
				a.put("refund_fee", t.get("refund_fee"));
				a.put("gmt_refund_pay", now());
				return signed(node, a);
			}
		}
		return signed(node, fail("40004", "Business Failed", "isv.invalid-method", "不存在的方法名"));
	}

	/** Body {"<node>":<answer>,"sign":"..."}, the sign made over the answer text exactly. */
	private static String signed(String node, JSONObject answer) throws AlipayApiException {
		String content = answer.toString();
		String sign = AlipaySignature.rsaSign(content, ALIPAY_PRIVATE_KEY, "utf-8", "RSA2");
		return "{\"" + node + "\":" + content + ",\"sign\":\"" + sign + "\"}";
	}

	private static JSONObject success() {
		return new JSONObject().element("code", "10000").element("msg", "Success");
	}

	private static JSONObject fail(String code, String msg, String subCode, String subMsg) {
		return new JSONObject().element("code", code).element("msg", msg).element("sub_code", subCode).element("sub_msg", subMsg);
	}

	private static void parse(String qs, Map<String, String> p) {
		if (qs == null || qs.isEmpty()) {
			return;
		}
		for (String kv : qs.split("&")) {
			int i = kv.indexOf('=');
			try {
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static String form(Map<String, String> n) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : n.entrySet()) {
			try {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return sb.toString();
	}

	private static String post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
			return in == null ? "" : StandInBase.read(in);
		} catch (IOException e) {
			return "notify failed: " + e;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
