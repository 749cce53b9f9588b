/*
 * Checks paying a mall order with Alipay WAP through the server and an Alipay stub. order()
 * rebuilds one order, its sub-order and an unpaid pay row of 8.80 with pay type 6, with the
 * creation time set back by a given interval. payForm() has the server build the pay form, checks
 * it is logged against the generated trade number, and posts it to the stub as a browser would.
 * Tests then check the trade the stub recorded, that a pay notice changes the order only when the
 * stub signed it, and that an order that is too old gets no form.
 */
package com.mirifen.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.conf.GlobalConfig;

import stubs.alipay.AlipayServerStub;

/**
 * An order paid with Alipay WAP (mallorder/directpay, payType 6): the pay form the Alipay SDK builds and
 * signs, which the Alipay stand-in accepts.
 */
public class AlipayWapPayTest extends WechatTestBase {

	/**
	 * Fixed order main number. Its sub-order is this number plus "01".
	 */
	static final String ORDER = "WX9000000002";
	static final String PAY = "WX9-PAY-2";

	/**
	 * createdAgo is pasted into a MySQL interval, as in "1 minute" or "20 minute". All four tables
	 * are cleared before inserting, so reruns start clean.
	 */
	static void order(String createdAgo) throws Exception {
		sql("delete from t_mall_order_main where ORDER_MAIN_NO=?", ORDER);
		sql("delete from t_mall_order where ORDER_MAIN_NO=?", ORDER);
		sql("delete from t_mall_order_pay where ORDER_MAIN_NO=?", ORDER);
		sql("delete from t_mall_order_pay_record where ORDER_MAIN_NO=?", ORDER);
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CUSTOMER_ID,CREATE_TIME,STATUS,ORDER_CLASS,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,USER_TERMINAL,ORDER_SOURCE)"
				+ " values(?,1,?,date_sub(now(),interval " + createdAgo + "),1,1,8.80,8.80,8.80,1,0)", ORDER, CUSTOMER);
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,PICKUP_TIME,DELIVER_DATE) values(?,?,1,date_add(now(),interval 1 day),date_add(now(),interval 1 day))",
				ORDER + "01", ORDER);
		sql("insert into t_mall_order_pay(PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYAMOUNT,CREATE_TIME,ISSUCCESS) values(?,?,6,8.80,now(),0)", PAY, ORDER);
	}

	/**
	 * Turns the HTML entities in the form's attribute values back into characters before they are
	 * used as a URL and a form field.
	 */
	static String unescape(String s) {
		return s.replace("&quot;", "\"").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
	}

	/** mallorder/directpay with Alipay, its pay form submitted to Alipay by the buyer's browser: Alipay's page. */
	static String payForm() throws Exception {
		String sign = customer();
		order("1 minute");
		JSONObject r = json(get("mallorder/directpay?orderMainNo=" + ORDER + "&payType=6&userTicket=" + sign));
		// Status 5 means the form was built. The full JSON serves as the failure message.
		assertEquals(r.toJSONString(), 5, r.getIntValue("status"));
		String form = r.getString("alipay_form");
		// directpay generates the trade number, and the exact form it returned is logged as
		// SEND_CONTENT in the pay record keyed by that number.
		String tradeNo = (String) one("select TRADE_NO from t_mall_order_pay where PAY_ID=?", PAY);
		assertNotNull(tradeNo);
		assertEquals(form, one("select SEND_CONTENT from t_mall_order_pay_record where PAYRECORD_ID=?", tradeNo));
		// the buyer's browser submits the form to Alipay
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
		// The patterns take the first action attribute and the biz_content value. [^"]+ stops at
		// the closing quote, which works because quotes inside the values arrive escaped.
		Matcher biz = Pattern.compile("name=\"biz_content\" value=\"([^\"]+)\"").matcher(form);
		assertTrue(form, action.find() && biz.find());
		HttpURLConnection c = (HttpURLConnection) new URL(unescape(action.group(1))).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// biz_content is URL-encoded because the body is sent as
		// application/x-www-form-urlencoded.
		c.getOutputStream().write(("biz_content=" + URLEncoder.encode(unescape(biz.group(1)), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void wapPayFormIsSignedForTheOrderAndAcceptedByAlipay() throws Exception {
		String page = payForm();
		String tradeNo = (String) one("select TRADE_NO from t_mall_order_pay where PAY_ID=?", PAY);
		// The stub answers an accepted form with its cashier page.
		assertTrue(page, page.contains("收银台"));
		Map<String, String> trade = AlipayServerStub.trade(tradeNo);
		// The order's 8.80 is sent as "8.8", and passback_params carries the order main number.
		assertEquals("8.8", trade.get("total_amount"));
		assertEquals(ORDER, trade.get("passback_params"));
	}

	/**
	 * Builds a form-encoded body in the map's iteration order. Values are URL-encoded and keys are
	 * not.
	 */
	static String notify(Map<String, String> n) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : n.entrySet())
			body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		return post("mallorder/alipaypaynotify", body.toString(), null);
	}

	@Test
	public void alipayNoticePaysTheOrderOnlyWhenAlipaySignedIt() throws Exception {
		payForm();
		String tradeNo = (String) one("select TRADE_NO from t_mall_order_pay where PAY_ID=?", PAY);
		// The stub marks the trade paid and returns the notice it signed, for 8.80 and the
		// configured seller email, or "" when none is set.
		Map<String, String> n = AlipayServerStub.setPaid(tradeNo, "8.80", GlobalConfig.get().getString("alipay.seller.email", ""));
		// After the copy is changed, trade_no no longer matches the signature.
		Map<String, String> forged = new TreeMap<String, String>(n);
		forged.put("trade_no", "2026000000000001");
		// The forged notice is answered "failure" and the status stays 1. The genuine one gets
		// "success", status 3, and its Alipay trade_no stored as THIRD_TRADE_NO.
		assertEquals("failure", notify(forged));
		assertEquals(1, ((Number) one("select STATUS from t_mall_order_main where ORDER_MAIN_NO=?", ORDER)).intValue());
		assertEquals("success", notify(n));
		assertEquals(3, ((Number) one("select STATUS from t_mall_order_main where ORDER_MAIN_NO=?", ORDER)).intValue());
		assertEquals(n.get("trade_no"), one("select THIRD_TRADE_NO from t_mall_order_pay where PAY_ID=?", PAY));
	}

	@Test
	public void expiredOrderGetsNoPayForm() throws Exception {
		String sign = customer();
		// Twenty minutes after creation the order is refused while the one-minute order in payForm
		// is accepted. directpay answers status 4 with the expiry message and stores no trade
		// number.
		order("20 minute");
		JSONObject r = json(get("mallorder/directpay?orderMainNo=" + ORDER + "&payType=6&userTicket=" + sign));
		assertEquals(r.toJSONString(), 4, r.getIntValue("status"));
		assertEquals("支付失败，超过有效期", r.getString("message"));
		assertEquals(null, one("select TRADE_NO from t_mall_order_pay where PAY_ID=?", PAY));
	}
}
