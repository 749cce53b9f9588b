/*
 * Drives the mall's malltemplatemessage/sendTest endpoint end to end. Each test seeds its rows
 * with sql(), calls the endpoint through get(), and then checks two things: what WechatServerStub
 * recorded on the WeChat path, and the rows the program wrote. The stub's sent list and the
 * t_mall_weixin_base token live for the whole JVM, so each test first clears the list or sets the
 * token state it relies on.
 */
package com.mirifen.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.mirifen.common.cache.SpyMemcachedUtil;

import net.sf.json.JSONObject;
import stubs.wechat.WechatServerStub;

/**
 * A template message of the mall (malltemplatemessage/sendTest, the order-status message 6) sent to the
 * customer through the WeChat stand-in, and its log row.
 */
public class WechatTemplateMessageTest extends WechatTestBase {

	/** the mall's order-status template (message 6) */
	static void template() throws Exception {
		// "replace into" lets reruns overwrite row 6. This SOURCE 1 message goes to
		// /cgi-bin/message/template/send, while the SOURCE 2 message further down goes to the
		// wxopen path.
		sql("replace into t_mall_template_message(MESSAGE_ID,MESSAGE_NAME,TEMPLATE_ID,TOP_COLOR,FIRST,URL,REMARK,SOURCE)"
				+ " values(6,'订单状态更新','TPL-wxtest-6','#FF0000','您的订单状态有更新','http://127.0.0.1/o?{orderMainNo}','谢谢',1)");
	}

	@Test
	public void orderStatusTemplateReachesWechatWithTheFieldsFilled() throws Exception {
		customer();
		template();
		// Removes earlier log rows for this openid, so the ERR_CODE query at the end reads only
		// this send's row.
		sql("delete from t_mall_template_message_log where OPEN_ID=?", OPENID);
		// Without this, sends from earlier tests would make the size check below fail.
		WechatServerStub.clearSent();
		assertEquals("true", get("malltemplatemessage/sendTest?messageId=6&customerId=" + CUSTOMER));

		List<WechatServerStub.Sent> sent = WechatServerStub.sent("/cgi-bin/message/template/send");
		assertEquals(1, sent.size());
		JSONObject m = sent.get(0).json();
		assertEquals(OPENID, m.getString("touser"));
		assertEquals("TPL-wxtest-6", m.getString("template_id"));
		// The {orderMainNo} placeholder of the seeded URL comes back filled in with the order
		// number.
		assertEquals("http://127.0.0.1/o?ordermainno=20150101000000000", m.getString("url"));
		JSONObject data = m.getJSONObject("data");
		assertEquals("您的订单状态有更新", data.getJSONObject("first").getString("value"));
		assertEquals("#FF0000", data.getJSONObject("first").getString("color"));
		// This test seeds no order, so OrderSn and OrderStatus come from data the program supplies
		// for a test send.
		assertEquals("2015010100000000000", data.getJSONObject("OrderSn").getString("value"));
		assertTrue(data.getJSONObject("OrderStatus").getString("value").startsWith("订单正常配送通知"));
		assertEquals("谢谢", data.getJSONObject("remark").getString("value"));
		// String.valueOf makes the comparison independent of the type the column comes back as; 0
		// means WeChat accepted the send.
		assertEquals("0", String.valueOf(one("select ERR_CODE from t_mall_template_message_log where OPEN_ID=? and TEMPLATE_ID='TPL-wxtest-6'", OPENID)));
	}

	@Test
	public void expiredAccessTokenIsRenewedBeforeSending() throws Exception {
		customer();
		template();
		// An EXPIRED one minute in the past makes the stored token unusable, so the send must
		// fetch a new one first.
		sql("update t_mall_weixin_base set ACCESS_TOKEN='ACCESS_stale',EXPIRED=date_sub(now(),interval 1 minute) where APPID=?", APPID);
		assertEquals("true", get("malltemplatemessage/sendTest?messageId=6&customerId=" + CUSTOMER));
		String token = (String) one("select ACCESS_TOKEN from t_mall_weixin_base where APPID=?", APPID);
		// The message shows the stored token when the check fails.
		assertTrue(token, token.startsWith("ACCESS_") && !token.equals("ACCESS_stale"));
		assertTrue(((java.util.Date) one("select EXPIRED from t_mall_weixin_base where APPID=?", APPID)).after(new java.util.Date()));
	}

	@Test
	public void refusedSendIsReportedFalseAndLoggedWithWechatsError() throws Exception {
		template();
		// A customer with an empty openid is logged with OPEN_ID '', so earlier rows of that kind
		// are cleared.
		sql("delete from t_mall_template_message_log where TEMPLATE_ID='TPL-wxtest-6' and OPEN_ID=''");
		// CHANNEL_CUSTOMER_ID '' gives this customer no openid. WeChat refuses the send, and its
		// errcode 40037 is what gets logged.
		sql("replace into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM,CHANNEL_CUSTOMER_ID) values('wx-cust-noopenid','wxtest-login2','N','wx-s2',1,1,'')");
		// Drops the program's cached lookup, so the endpoint reads the row written above.
		SpyMemcachedUtil.getInstance().remove("query_" + com.mirifen.entity.t_mall_customer.queryByIdentity("wx-cust-noopenid").hashCode());
		assertEquals("false", get("malltemplatemessage/sendTest?messageId=6&customerId=wx-cust-noopenid"));
		assertEquals("40037", String.valueOf(one("select ERR_CODE from t_mall_template_message_log where TEMPLATE_ID='TPL-wxtest-6' and OPEN_ID=''")));
	}

	/** The cash ticket message (2): the customer's newest ticket goes to its openid as a mini program template message. */
	@Test
	public void cashTicketMessageReachesTheCustomer() throws Exception {
		customer();
		sql("replace into t_mall_template_message(MESSAGE_ID,MESSAGE_NAME,TEMPLATE_ID,TOP_COLOR,SOURCE) values(2,'领券提醒','TPL-wxtest-2','#173177',2)");
		sql("replace into t_mall_cashticket_batch(TICKET_BATCH_ID,TICKET_BATCH_NAME,AMOUNT) values('wx-batch1','Wx batch',10)");
		sql("replace into t_mall_cashticket(TICKET_ID,TICKET_NO,TICKET_NAME,TICKET_AMOUNT,STATUS,CREATE_TIME,TICKET_BATCH_ID) values(990701,'wxtick1','Wx ticket',10,1,now(),'wx-batch1')");
		sql("delete from t_mall_cashticket_customer where CUSTOMER_ID=?", CUSTOMER);
		// The END_TIME lies far ahead so the ticket stays unexpired.
		sql("insert into t_mall_cashticket_customer(TICKET_CUSTOMER_ID,TICKET_ID,TICKET_BATCH_ID,CUSTOMER_ID,STATUS,CREATE_TIME,END_TIME)"
				+ " values(990701,990701,'wx-batch1',?,1,now(),'2031-12-31 23:59:59')", CUSTOMER);
		sql("delete from t_mall_miniprogram_form where CUSTOMER_ID=?", CUSTOMER);
		// A mini program message needs a stored form id; without one the send fails, as the last
		// line shows.
		sql("insert into t_mall_miniprogram_form(CUSTOMER_ID,FORM_ID,NUM,CREATE_TIME) values(?,'wx-form1',1,now())", CUSTOMER);
		WechatServerStub.clearSent();
		assertEquals("true", get("malltemplatemessage/sendTest?messageId=2&customerId=" + CUSTOMER));

		List<WechatServerStub.Sent> sent = WechatServerStub.sent("/cgi-bin/message/wxopen/template/send");
		assertEquals(1, sent.size());
		JSONObject m = sent.get(0).json();
		assertEquals(OPENID, m.getString("touser"));
		assertEquals("TPL-wxtest-2", m.getString("template_id"));
		assertEquals("wx-form1", m.getString("form_id"));
		// The batch amount of 10 is sent formatted as "10.0".
		assertEquals("10.0", m.getJSONObject("data").getJSONObject("keyword2").getString("value"));
		// The ticket row records that its message was sent.
		assertEquals(1, ((Number) one("select SEND_TACKET_SUCCESS from t_mall_cashticket_customer where TICKET_CUSTOMER_ID=990701")).intValue());
		// the used form id is gone: no second message without a new one
		assertEquals(0L, one("select count(*) from t_mall_miniprogram_form where CUSTOMER_ID=?", CUSTOMER));
		assertEquals("false", get("malltemplatemessage/sendTest?messageId=2&customerId=" + CUSTOMER));
	}
}
