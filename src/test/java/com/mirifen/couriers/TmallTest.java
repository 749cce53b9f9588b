package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

/** Tmall: the order crawler's accepted trades go into the order import; waybills are sent back to Tmall (TOP). */
public class TmallTest extends CourierTestBase {

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void acceptedTradeIsImported() throws Exception {
		sql("delete from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM1'");
		get("tmall/accept_order?CHANNEL_ID=9&TID=CTTM1&RECEIVER_NAME=" + enc("Zhao") + "&STATUS=WAIT_SELLER_SEND_GOODS&RECEIVER_MOBILE=13900000004"
				+ "&RECEIVER_ADDR=" + enc("Road 6") + "&RECEIVER_STATE=" + enc("北京") + "&RECEIVER_CITY=" + enc("北京市") + "&RECEIVER_DISTINCT=" + enc("朝阳区")
				+ "&PRICE=20&BUYER_MESSAGE=hi&SPEC=1&ORDER_PRODUCT_IIDS=" + enc("CTSKU1@2") + "&ORDER_CREATE_TIME=" + enc("2031-03-05 10:00:00"));
		assertEquals("Zhao", one("select CONSIGNEE_NAME from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM1'"));
		assertEquals("13900000004", one("select CONSIGNEE_PHONE from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM1'"));
		assertEquals("北京市", one("select CONSIGNEE_CITYNAME from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM1'"));
	}

	@Test
	public void waybillIsSentBackToTmall() throws Exception {
		String t = signIn();
		assertFalse(get("tmall/refresh_token_back_code?code=ct-code").trim().isEmpty());
		seedOrder("CTTM2", 9819, "TM");
		sql("update t_mall_order_main set CHANNEL_ID=9 where ORDER_MAIN_NO='CTTM2M'");
		sql("update t_mall_order set WAYBILL_NO='SFCTTM2', DELIVER_DATE='2031-03-21' where ORDER_NO='CTTM2'");
		sql("delete from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='TIDCTTM2'");
		sql("insert into t_mall_order_import_record(IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,ORDER_MAIN_NO) values('CTIMP2',9,'TIDCTTM2','CTTM2M')");
		sql("delete from t_sys_tmall_deliver_record where TID='TIDCTTM2'");
		stub(18106, "/stub/trade", "{\"tid\":\"TIDCTTM2\",\"status\":\"WAIT_SELLER_SEND_GOODS\"}");

		get("tmall/push_order_deliver_manual?DATE=2031-03-21&ticket=" + t);
		assertEquals(1, ((Number) one("select STATUS from t_sys_tmall_deliver_record where TID='TIDCTTM2'")).intValue());
		assertTrue(stub(18106, "/stub/state", null).contains("SFCTTM2"));
	}

	@Test
	public void refundIsListedAndRefused() throws Exception {
		String t = signIn();
		get("tmall/refresh_token_back_code?code=ct-code");
		sql("delete from t_sys_tmall_refund where REFUND_ID='CTRF1'");
		stub(18106, "/stub/refund", "{\"refund_id\":\"CTRF1\",\"tid\":\"TIDCTTM2\",\"status\":\"WAIT_SELLER_AGREE\",\"refund_fee\":\"20.00\","
				+ "\"reason\":\"broken\",\"refund_phase\":\"onsale\",\"refund_version\":\"1\"}");
		assertTrue(get("tmall/get_refund_list?STATUS=WAIT_SELLER_AGREE&ticket=" + t).contains("CTRF1"));
		assertEquals("WAIT_SELLER_AGREE", one("select STATUS from t_sys_tmall_refund where REFUND_ID='CTRF1'"));

		// refusing needs a proof picture, sent as a form upload
		String b = "ctboundary";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"REFUND_ID\"\r\n\r\nCTRF1\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"MESSAGE\"\r\n\r\nnot broken\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"ticket\"\r\n\r\n" + t + "\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"proof.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"
				+ "--" + b + "--\r\n";
		String r = post("tmall/refuse_refund", body, "multipart/form-data; boundary=" + b);
		assertEquals(r, 1, json(r).getIntValue("status"));
		assertEquals("SELLER_REFUSE_BUYER", one("select STATUS from t_sys_tmall_refund where REFUND_ID='CTRF1'"));
	}

	@Test
	public void agreedRefundBecomesSuccess() throws Exception {
		String t = signIn();
		get("tmall/refresh_token_back_code?code=ct-code");
		sql("delete from t_sys_tmall_refund where REFUND_ID='CTRF2'");
		stub(18106, "/stub/refund", "{\"refund_id\":\"CTRF2\",\"tid\":\"TIDCTTM3\",\"status\":\"WAIT_SELLER_AGREE\",\"refund_fee\":\"20.00\","
				+ "\"refund_phase\":\"onsale\",\"refund_version\":\"1\"}");
		get("tmall/agree_refund?CODE=123456&INFOS=" + enc("CTRF2|20.00|1|onsale") + "&ticket=" + t);
		assertTrue(get("tmall/get_refund_list?STATUS=SUCCESS&ticket=" + t).contains("CTRF2"));
		assertEquals("SUCCESS", one("select STATUS from t_sys_tmall_refund where REFUND_ID='CTRF2'"));
	}
}
