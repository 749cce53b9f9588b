/*
 * Tests WeChat Pay flows against a WeChat Pay stub and a WeChat stub. @Before order() rebuilds one
 * unpaid order of 12.50 and a pay row with pay type 2 for the test customer. placeWithWechatPay()
 * has directpay place the order, checks the prepay id reaches both the answer and the pay row, and
 * returns the trade number that keys the stub's record. Tests then post notices to paynotify,
 * either genuine ones from the stub or hand-built ones serialized by notice(), and check the order
 * status: 1 before payment, 3 once paid, 0 after a cancel. They also check the pay and record
 * rows.
 */
package com.mirifen.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import stubs.wechat.WechatPayServerStub;
import stubs.wechat.WechatServerStub;

/**
 * WechatPayServlet: a mall order paid with WeChat Pay (mallorder/directpay places it with WeChat Pay),
 * the payment notice (wechatpay/paynotify) and the order query (wechatpay/searchorderpay).
 */
public class WechatPayTest extends WechatTestBase {

	/**
	 * Fixed order main number. Its sub-order is this number plus "01".
	 */
	static final String ORDER = "WX9000000001";
	static final String PAY = "WX9-PAY-1";
	/**
	 * The customer's ticket, renewed each time order() runs.
	 */
	String sign;

	@Before
	public void order() throws Exception {
		// customer() resets the test customer and returns its sign.
		sign = customer();
		sql("delete from t_mall_order_main where ORDER_MAIN_NO=?", ORDER);
		sql("delete from t_mall_order where ORDER_MAIN_NO=?", ORDER);
		sql("delete from t_mall_order_pay where ORDER_MAIN_NO=?", ORDER);
		sql("delete from t_mall_order_pay_record where ORDER_MAIN_NO=?", ORDER);
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CUSTOMER_ID,CREATE_TIME,STATUS,ORDER_CLASS,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,USER_TERMINAL,ORDER_SOURCE)"
				+ " values(?,1,?,now(),1,1,12.50,12.50,12.50,1,0)", ORDER, CUSTOMER);
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,PICKUP_TIME,DELIVER_DATE) values(?,?,1,date_add(now(),interval 1 day),date_add(now(),interval 1 day))",
				ORDER + "01", ORDER);
		// The pay row starts with ISSUCCESS 0 and no trade number. directpay fills TRADE_NO and
		// PRE_PAY_ID.
		sql("insert into t_mall_order_pay(PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYAMOUNT,CREATE_TIME,ISSUCCESS) values(?,?,2,12.50,now(),0)", PAY, ORDER);
	}

	/** mallorder/directpay with WeChat Pay: the unified order's JSAPI parameters; the order's trade number. */
	String placeWithWechatPay() throws Exception {
		JSONObject r = json(get("mallorder/directpay?orderMainNo=" + ORDER + "&payType=2&userTicket=" + sign));
		assertEquals(r.toJSONString(), 5, r.getIntValue("status"));
		String tradeNo = (String) one("select TRADE_NO from t_mall_order_pay where PAY_ID=?", PAY);
		Map<String, String> placed = WechatPayServerStub.order(tradeNo);
		// package must be "prepay_id=" plus the stub's prepay id, the form a JSAPI payment takes.
		assertEquals("prepay_id=" + placed.get("prepay_id"), r.getString("package"));
		assertEquals(placed.get("prepay_id"), one("select PRE_PAY_ID from t_mall_order_pay where PAY_ID=?", PAY));
		return tradeNo;
	}

	/**
	 * Returns the raw column value. Callers cast it to Number before comparing.
	 */
	Object status() throws Exception {
		return one("select STATUS from t_mall_order_main where ORDER_MAIN_NO=?", ORDER);
	}

	/**
	 * Serializes the fields as flat XML in map order, each value in CDATA. It does not sign, so
	 * sign must already be among the fields.
	 */
	static String notice(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder("<xml>");
		fields.forEach((k, v) -> sb.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
		return sb.append("</xml>").toString();
	}

	/** A cart placed with WeChat Pay (mallorder/ordertopay): the shipped account's JSAPI parameters, an unpaid trade of its amount. */
	@Test
	public void cartPlacedWithWechatPayIsAnUnpaidTradeOfItsAmount() throws Exception {
		com.mirifen.mall.MallTestBase.seedMall(); // products MT-P1 (12) and MT-P2 (20), channel 9701 delivering to area 97002
		// Clearing the cart and addresses leaves only the two lines added below.
		sql("delete from t_mall_shoppingcart where CUSTOMER_ID=?", CUSTOMER);
		sql("delete from t_mall_customer_address where CUSTOMER_ID=?", CUSTOMER);
		String t = "&userTicket=" + sign;
		get("mallshoppingcart/addcart?productid=MT-P1&quantity=2" + t);
		get("mallshoppingcart/addcart?productid=MT-P2&quantity=5" + t);
		// An address in area 97002, which channel 9701 delivers to. Its ADDR_ID is passed to the
		// order.
		String addr = json(get("mallconsignee/addconsigneeaddress?address=Road%201&housenum=3&areaid=97002&cityid=97001&provinceid=97000"
				+ "&consigneename=WX&consingeephone=13800000000&isdefault=1" + t)).getJSONObject("address").getString("ADDR_ID");
		// deliver is "<tomorrow>|7|1" with each | URL-encoded as %7C, and tomorrow is taken from
		// the local date.
		JSONObject r = json(get("mallorder/ordertopay?channelId=9701&addrId=" + addr + "&deliver=" + java.time.LocalDate.now().plusDays(1) + "%7C7%7C1&payType=2" + t));
		assertEquals(r.toJSONString(), 5, r.getIntValue("status"));
		assertEquals(APPID, r.getString("appId"));
		// ordertopay creates a new order, so its trade number is looked up by the orderno in the
		// answer.
		Map<String, String> placed = WechatPayServerStub.order((String) one("select TRADE_NO from t_mall_order_pay where ORDER_MAIN_NO=?", r.getString("orderno")));
		assertEquals("prepay_id=" + placed.get("prepay_id"), r.getString("package"));
		assertEquals("NOTPAY", placed.get("trade_state"));
		// 2 × 12 + 5 × 20 = 124 yuan, sent in fen as 12400. The trade is NOTPAY because nothing
		// has paid it.
		assertEquals("12400", placed.get("total_fee"));
	}

	@Test
	public void paymentNoticeMarksTheOrderPaid() throws Exception {
		String tradeNo = placeWithWechatPay();
		Map<String, String> placed = WechatPayServerStub.order(tradeNo);
		// 12.50 yuan is 1250 fen. openid is the test customer's and attach is the order main
		// number.
		assertEquals("1250", placed.get("total_fee"));
		assertEquals(OPENID, placed.get("openid"));
		assertEquals(ORDER, placed.get("attach"));

		// setPaid marks the stub's trade paid and returns the notice XML the stub signed.
		String answer = post("wechatpay/paynotify", WechatPayServerStub.setPaid(tradeNo), "text/xml");
		assertTrue(answer, answer.contains("<return_code><![CDATA[SUCCESS]]></return_code>"));
		// One notice sets order status 3, ISSUCCESS 1 on both the pay row and the pay record, and
		// THIRD_TRADE_NO to the stub's transaction_id.
		assertEquals(3, ((Number) status()).intValue());
		assertEquals(1, ((Number) one("select ISSUCCESS from t_mall_order_pay where PAY_ID=?", PAY)).intValue());
		assertEquals(WechatPayServerStub.order(tradeNo).get("transaction_id"), one("select THIRD_TRADE_NO from t_mall_order_pay where PAY_ID=?", PAY));
		assertEquals(1, ((Number) one("select ISSUCCESS from t_mall_order_pay_record where PAYRECORD_ID=?", tradeNo)).intValue());
		// then (in the background) the customer gets the "order paid" message
		for (int i = 0; i < 50 && WechatServerStub.sent("/cgi-bin/message/custom/send").stream().noneMatch(s -> s.body.contains(ORDER)); i++)
			Thread.sleep(100);
		// The poll before this waits up to about 5 s. The message must name both the customer's
		// openid and the order.
		assertTrue(WechatServerStub.sent("/cgi-bin/message/custom/send").stream().anyMatch(s -> s.body.contains(OPENID) && s.body.contains(ORDER)));
	}

	@Test
	public void repeatedNoticeIsAcknowledgedWithoutPayingAgain() throws Exception {
		String tradeNo = placeWithWechatPay();
		// The same notice is posted twice. Setting status 4 between the posts would reveal a
		// second processing if it reset the order to 3.
		String notice = WechatPayServerStub.setPaid(tradeNo);
		post("wechatpay/paynotify", notice, "text/xml");
		sql("update t_mall_order_main set STATUS=4 where ORDER_MAIN_NO=?", ORDER); // the order moved on (delivered)
		String again = post("wechatpay/paynotify", notice, "text/xml");
		// The repeat is still answered SUCCESS, and the status stays 4.
		assertTrue(again, again.contains("<return_code><![CDATA[SUCCESS]]></return_code>"));
		assertEquals(4, ((Number) status()).intValue());
	}

	@Test
	public void forgedWrongAmountOrFailedNoticesLeaveTheOrderUnpaid() throws Exception {
		String tradeNo = placeWithWechatPay();
		// A TreeMap keeps the notice's fields in sorted order. Each later case changes one field
		// and re-signs, so only that field departs from a valid notice.
		Map<String, String> paid = new TreeMap<String, String>();
		paid.put("return_code", "SUCCESS");
		paid.put("result_code", "SUCCESS");
		paid.put("appid", APPID);
		paid.put("mch_id", MCH_ID);
		paid.put("nonce_str", "n1");
		paid.put("out_trade_no", tradeNo);
		paid.put("attach", ORDER);
		paid.put("transaction_id", "4200000000001");
		paid.put("time_end", "20261212120000");
		paid.put("total_fee", "1250");
		// signed with another key
		paid.put("sign", WechatPayServerStub.sign(paid, "not-the-merchant-key"));
		String answer = post("wechatpay/paynotify", notice(paid), "text/xml");
		// A bad signature is answered FAIL with the signature-failure text.
		assertTrue(answer, answer.contains("FAIL") && answer.contains("签名失败"));
		// the amount differs from the order's
		paid.put("total_fee", "1");
		paid.put("sign", WechatPayServerStub.sign(paid, PAY_KEY));
		answer = post("wechatpay/paynotify", notice(paid), "text/xml");
		// The notice is correctly signed, but 1 fen against the order's 1250 is answered FAIL with
		// the wrong-amount text.
		assertTrue(answer, answer.contains("FAIL") && answer.contains("金额不正确"));
		// WeChat Pay reports the payment failed
		paid.put("total_fee", "1250");
		paid.put("result_code", "FAIL");
		paid.put("sign", WechatPayServerStub.sign(paid, PAY_KEY));
		post("wechatpay/paynotify", notice(paid), "text/xml");
		// After all three notices, the order is still at status 1 and the pay row still has
		// ISSUCCESS 0.
		assertEquals(1, ((Number) status()).intValue());
		assertEquals(0, ((Number) one("select ISSUCCESS from t_mall_order_pay where PAY_ID=?", PAY)).intValue());
	}

	@Test
	public void refusedUnifiedOrderIsReportedAndLeavesNoTrade() throws Exception {
		// a customer the mall knows no openid of: WeChat Pay refuses a JSAPI order without one
		String s2 = "wx2-" + java.util.UUID.randomUUID();
		// Customer wx-cust2 has an empty CHANNEL_CUSTOMER_ID and a random ticket per run. The
		// order is then reassigned to this customer.
		sql("replace into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM,CHANNEL_CUSTOMER_ID) values('wx-cust2','wxtest-login3','N2',?,1,1,'')", s2);
		sql("update t_mall_order_main set CUSTOMER_ID='wx-cust2' where ORDER_MAIN_NO=?", ORDER);
		JSONObject r = json(get("mallorder/directpay?orderMainNo=" + ORDER + "&payType=2&userTicket=" + s2));
		// directpay answers status 4 with a message carrying WeChat Pay's refusal, and no trade
		// number is stored.
		assertEquals(r.toJSONString(), 4, r.getIntValue("status"));
		assertEquals("支付失败，JSAPI支付必须传openid", r.getString("message"));
		assertEquals(null, one("select TRADE_NO from t_mall_order_pay where PAY_ID=?", PAY));
	}

	@Test
	public void cancelClosesTheWechatOrderUnlessWechatPayWasPaid() throws Exception {
		String tradeNo = placeWithWechatPay();
		WechatPayServerStub.setPaid(tradeNo); // paid, notice lost
		// Because the stub reports the trade paid, the cancel answers that closing the WeChat
		// order failed, and the order ends at status 3.
		JSONObject r = json(get("mallorder/cancelcustomerorder?orderMainNo=" + ORDER + "&userTicket=" + sign));
		assertEquals(r.toJSONString(), "订单已支付,关闭微信订单失败", r.getString("message"));
		assertEquals(3, ((Number) status()).intValue());

		// Calls the @Before method again to rebuild the order rows for the unpaid case.
		order();
		tradeNo = placeWithWechatPay();
		r = json(get("mallorder/cancelcustomerorder?orderMainNo=" + ORDER + "&userTicket=" + sign));
		// With the trade unpaid, the cancel succeeds, the stub's trade becomes CLOSED and the
		// order status becomes 0.
		assertEquals(r.toJSONString(), 1, r.getIntValue("status"));
		assertEquals("CLOSED", WechatPayServerStub.order(tradeNo).get("trade_state"));
		assertEquals(0, ((Number) status()).intValue());
	}

	@Test
	public void orderQueryPaysOnlyWhatWechatPayReportsPaid() throws Exception {
		String tradeNo = placeWithWechatPay();
		// Before payment, the query reports 0 and leaves the status at 1. After the stub marks the
		// trade paid without a notice, the query reports 1 and moves the order to 3.
		assertEquals(0, json(get("wechatpay/searchorderpay?orderno=" + ORDER)).getIntValue("status"));
		assertEquals(1, ((Number) status()).intValue());
		assertNotNull(WechatPayServerStub.setPaid(tradeNo)); // paid, notice lost
		assertEquals(1, json(get("wechatpay/searchorderpay?orderno=" + ORDER)).getIntValue("status"));
		assertEquals(3, ((Number) status()).intValue());
	}
}
