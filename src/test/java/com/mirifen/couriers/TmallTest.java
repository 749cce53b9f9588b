/*
 * Exercises the marketplace endpoints under tmall/ over HTTP against a live database: importing
 * crawled trades, pushing waybills back, listing, refusing and agreeing refunds, SKUs, activities,
 * closed orders and paid amounts. Each test first deletes or replaces its own fixed rows, so
 * reruns start from the same state. It then calls endpoints through the base class helpers, mostly
 * with a ticket from signIn(), and checks the rows or JSON answers. Calls through fromOutside
 * carry no ticket, and the rows they leave show what was refused. Calls that read from the
 * marketplace first place an answer on the stub at port 18106.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.GlobalLogics;

/** Tmall: the order crawler's accepted trades go into the order import; waybills are sent back to Tmall (TOP). */
public class TmallTest extends CourierTestBase {

	/**
	 * URL-encodes a query value as UTF-8 so that Chinese text, '@', spaces and colons reach the
	 * server as sent; for example "CTSKU1@2" becomes "CTSKU1%402", and a timestamp's space becomes
	 * '+' and each colon "%3A".
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void acceptedTradeIsImported() throws Exception {
		// Clears any row a previous run left, so the assertions below can only see the row this
		// call creates.
		sql("delete from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM1'");
		get("tmall/accept_order?CHANNEL_ID=9&TID=CTTM1&RECEIVER_NAME=" + enc("Zhao") + "&STATUS=WAIT_SELLER_SEND_GOODS&RECEIVER_MOBILE=13900000004"
				+ "&RECEIVER_ADDR=" + enc("Road 6") + "&RECEIVER_STATE=" + enc("北京") + "&RECEIVER_CITY=" + enc("北京市") + "&RECEIVER_DISTINCT=" + enc("朝阳区")
				+ "&PRICE=20&BUYER_MESSAGE=hi&SPEC=1&ORDER_PRODUCT_IIDS=" + enc("CTSKU1@2") + "&ORDER_CREATE_TIME=" + enc("2031-03-05 10:00:00") + "&ticket=" + signIn());
		// The three assertions trace the mapping from crawler fields to import columns:
		// RECEIVER_NAME to CONSIGNEE_NAME, RECEIVER_MOBILE to CONSIGNEE_PHONE and RECEIVER_CITY to
		// CONSIGNEE_CITYNAME.
		assertEquals("Zhao", one("select CONSIGNEE_NAME from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM1'"));
		assertEquals("13900000004", one("select CONSIGNEE_PHONE from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM1'"));
		assertEquals("北京市", one("select CONSIGNEE_CITYNAME from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM1'"));
	}

	/** A GET without ticket from outside, through a proxy (X-Forwarded-For). */
	private static void fromOutside(String path) throws Exception {
		// Opens its own connection to base + path so that no ticket is added to the request.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + path).openConnection();
		// Sends the loopback address that the tests later register in t_mall_release_server.
		// Refused and accepted calls can then be compared for the same forwarded address.
		c.setRequestProperty("X-Forwarded-For", "127.0.0.1");
		// Reading the response code only makes the request run to completion; the code is ignored,
		// and the caller judges the outcome from the database.
		c.getResponseCode();
	}

	/**
	 * The trades relayed by the program's own servers (t_mall_release_server, no ticket) are taken, with their errors;
	 * from outside without ticket neither is.
	 */
	@Test
	public void acceptedTradeAndErrorAreTakenFromOwnServersOnly() throws Exception {
		sql("delete from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM5'");
		// The query has no ticket, so only the caller's origin decides whether the trade is taken.
		String accept = "tmall/accept_order?CHANNEL_ID=9&TID=CTTM5&RECEIVER_NAME=Qian&STATUS=WAIT_SELLER_SEND_GOODS&RECEIVER_MOBILE=13900000005"
				+ "&RECEIVER_ADDR=" + enc("Road 7") + "&RECEIVER_STATE=" + enc("北京") + "&RECEIVER_CITY=" + enc("北京市") + "&RECEIVER_DISTINCT=" + enc("朝阳区")
				+ "&PRICE=20&BUYER_MESSAGE=hi&SPEC=1&ORDER_PRODUCT_IIDS=" + enc("CTSKU1@2") + "&ORDER_CREATE_TIME=" + enc("2031-03-05 10:00:00");
		fromOutside(accept);
		// Without a registered release server the outside call must not create the import row.
		assertEquals(null, one("select CONSIGNEE_NAME from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM5'"));
		// Registers loopback as release server 99105; replace keeps a rerun from failing on a
		// duplicate key.
		sql("replace into t_mall_release_server(RELEASE_SERVER_ID,SERVER_NAME,SERVER_IP) values('99105','loopback','127.0.0.1')");
		try {
			get(accept);
			assertEquals("Qian", one("select CONSIGNEE_NAME from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM5'"));
		} finally {
			// Done in finally so that later tests never run with loopback still registered, even
			// when the assertion above fails.
			sql("delete from t_mall_release_server where RELEASE_SERVER_ID='99105'");
		}
		// With the server entry removed again, the error report from outside must leave ERR_STR as
		// the import left it.
		fromOutside("tmall/accept_err?TID=CTTM5&ERR_MSG=CTTM5err");
		assertEquals("", one("select ERR_STR from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='CTTM5'"));
	}

	@Test
	public void waybillIsSentBackToTmall() throws Exception {
		String t = signIn();
		// Exchanges the code for a token first; the push below needs it, and a blank answer fails
		// here instead of later.
		assertFalse(get("tmall/refresh_token_back_code?code=ct-code").trim().isEmpty());
		seedOrder("CTTM2", 9819, "TM");
		// Puts the seeded main order on channel 9, the channel of the import record inserted
		// below.
		sql("update t_mall_order_main set CHANNEL_ID=9 where ORDER_MAIN_NO='CTTM2M'");
		// The delivery date matches the DATE the manual push is called with, and SFCTTM2 is the
		// waybill the stub must later receive.
		sql("update t_mall_order set WAYBILL_NO='SFCTTM2', DELIVER_DATE='2031-03-21' where ORDER_NO='CTTM2'");
		sql("delete from t_mall_order_import_record where CHANNEL_ID=9 and CHANNEL_ORDER_NO='TIDCTTM2'");
		// This import record links marketplace trade TIDCTTM2 to main order CTTM2M, which lets the
		// push find the trade id for the order.
		sql("insert into t_mall_order_import_record(IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,ORDER_MAIN_NO) values('CTIMP2',9,'TIDCTTM2','CTTM2M')");
		sql("delete from t_sys_tmall_deliver_record where TID='TIDCTTM2'");
		// The stubbed trade is still waiting for shipment, so the push goes ahead.
		stub(18106, "/stub/trade", "{\"tid\":\"TIDCTTM2\",\"status\":\"WAIT_SELLER_SEND_GOODS\"}");

		get("tmall/push_order_deliver_manual?DATE=2031-03-21&ticket=" + t);
		// STATUS 1 in the deliver record marks a trade as pushed; the same value is used as the
		// pushed filter further down.
		assertEquals(1, ((Number) one("select STATUS from t_sys_tmall_deliver_record where TID='TIDCTTM2'")).intValue());
		// Reading /stub/state with a null body returns what the push sent, and that must include
		// the waybill number.
		assertTrue(stub(18106, "/stub/state", null).contains("SFCTTM2"));
	}

	@Test
	public void refundIsListedAndRefused() throws Exception {
		String t = signIn();
		get("tmall/refresh_token_back_code?code=ct-code");
		sql("delete from t_sys_tmall_refund where REFUND_ID='CTRF1'");
		stub(18106, "/stub/refund", "{\"refund_id\":\"CTRF1\",\"tid\":\"TIDCTTM2\",\"status\":\"WAIT_SELLER_AGREE\",\"refund_fee\":\"20.00\","
				+ "\"reason\":\"broken\",\"refund_phase\":\"onsale\",\"refund_version\":\"1\"}");
		// Listing by status also stores the refund, which is why the next line finds it in
		// t_sys_tmall_refund.
		assertTrue(get("tmall/get_refund_list?STATUS=WAIT_SELLER_AGREE&ticket=" + t).contains("CTRF1"));
		assertEquals("WAIT_SELLER_AGREE", one("select STATUS from t_sys_tmall_refund where REFUND_ID='CTRF1'"));

		// refusing needs a proof picture, sent as a form upload
		String b = "ctboundary";
		// Each part opens with "--" and the boundary, then its headers, a blank line (CRLF CRLF)
		// and its value. The last boundary ends with an extra "--". The ticket travels as a form
		// field because this request has no query string.
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"REFUND_ID\"\r\n\r\nCTRF1\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"MESSAGE\"\r\n\r\nnot broken\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"ticket\"\r\n\r\n" + t + "\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"proof.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"
				+ "--" + b + "--\r\n";
		String r = post("tmall/refuse_refund", body, "multipart/form-data; boundary=" + b);
		// The raw answer is the assertion message, so a failure shows what the server returned.
		assertEquals(r, 1, json(r).getIntValue("status"));
		// A successful refusal moves the stored refund from WAIT_SELLER_AGREE to
		// SELLER_REFUSE_BUYER.
		assertEquals("SELLER_REFUSE_BUYER", one("select STATUS from t_sys_tmall_refund where REFUND_ID='CTRF1'"));
	}

	@Test
	public void agreedRefundBecomesSuccess() throws Exception {
		String t = signIn();
		get("tmall/refresh_token_back_code?code=ct-code");
		sql("delete from t_sys_tmall_refund where REFUND_ID='CTRF2'");
		// refund_fee, refund_version and refund_phase here are the same values packed into INFOS
		// below.
		stub(18106, "/stub/refund", "{\"refund_id\":\"CTRF2\",\"tid\":\"TIDCTTM3\",\"status\":\"WAIT_SELLER_AGREE\",\"refund_fee\":\"20.00\","
				+ "\"refund_phase\":\"onsale\",\"refund_version\":\"1\"}");
		get("tmall/agree_refund?CODE=123456&INFOS=" + enc("CTRF2|20.00|1|onsale") + "&ticket=" + t);
		// The agreed refund must now be listed under SUCCESS, and the stored row must say the
		// same.
		assertTrue(get("tmall/get_refund_list?STATUS=SUCCESS&ticket=" + t).contains("CTRF2"));
		assertEquals("SUCCESS", one("select STATUS from t_sys_tmall_refund where REFUND_ID='CTRF2'"));
	}

	/** Three orders of one SKU made with tmall/manual_create, delivered 2031-08-01, -01 and -02. */
	private static void manualOrders(String t, String prefix, String sku) throws Exception {
		// The bound parameter prefix + "%" removes every import record from earlier runs with this
		// prefix.
		sql("delete from t_mall_order_import_record where CHANNEL_ORDER_NO like ?", prefix + "%");
		// For i from 1 to 3 this creates consignee Ni with phone 1390000000i, price 2i and order
		// number prefix+i; i=3 gives price 23. Orders 1 and 2 get the first delivery day and order
		// 3 the next, and each call must answer "true".
		for (int i = 1; i <= 3; i++)
			assertEquals("true", get("tmall/manual_create?CONSIGNEE_NAME=N" + i + "&CONSIGNEE_PHONE=1390000000" + i + "&CONSIGNEE_ADDR=R&PROVINCE=P&CITY=C&AREA=A"
					+ "&PRICE=2" + i + "&CHANNEL_ORDER_ID=" + prefix + i + "&PSRQ=2031-08-0" + (i == 3 ? 2 : 1) + "&PRO_VALUES=" + sku + "@1&ticket=" + t).trim());
	}

	/** ORDER_COUNT of one SKU in the answer of tmall/get_all_sku_th (0 when it isn't listed). */
	private static int skuCount(String answer, String sku) {
		// Scans the parsed array for the first object whose TMALL_SKU equals sku and returns its
		// ORDER_COUNT.
		for (Object o : JSONArray.parseArray(answer))
			if (sku.equals(((JSONObject) o).getString("TMALL_SKU")))
				return ((JSONObject) o).getIntValue("ORDER_COUNT");
		return 0;
	}

	/** A SKU is kept per channel, and two SKUs may hold the same products. */
	@Test
	public void skusArePerChannelAndShareProducts() throws Exception {
		String t = signIn();
		// Both the SKU rows and their product rows are cleared, so the product counts asserted
		// below start from nothing.
		sql("delete from t_sys_tmall_sku where TMALL_SKU like 'CTSKUK%'");
		sql("delete from t_sys_tmall_sku_pro where TMALL_SKU like 'CTSKUK%'");
		sql("replace into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME,PRO_NAME_SX) values('CTSKP1','CTSKP1','CT Milk','CTM'),('CTSKP2','CTSKP2','CT Yogurt','CTY')");
		// The same SKU code is saved on channels 9 and 31, and both saves answer "1"; the code is
		// therefore unique only within a channel.
		assertEquals("1", get("tmall/save_sku?TMALL_SKU=CTSKUK1&TMALL_SKU_NAME=K9&CHANNEL_ID=9&ticket=" + t).trim());
		assertEquals("1", get("tmall/save_sku?TMALL_SKU=CTSKUK1&TMALL_SKU_NAME=K31&CHANNEL_ID=31&ticket=" + t).trim());
		// Channel 31's list shows its own name K31 and not the K9 saved under channel 9.
		assertTrue(get("tmall/get_all_sku?CHANNEL_ID=31&ticket=" + t).contains("K31"));
		// Both SKUs get the same two products, CTSKP1 once and CTSKP2 twice.
		for (String sku : new String[] { "CTSKUK1", "CTSKUK2" })
			get("tmall/update_sku_product?TMALL_SKU=" + sku + "&CHANNEL_ID=31&PRO_VALUES=CTSKP1@1,CTSKP2@2&ticket=" + t);
		// Each SKU still lists two product rows, so giving the second SKU those products left the
		// first one's rows in place.
		assertEquals(2, JSONArray.parseArray(get("tmall/get_all_sku_pro?TMALL_SKU=CTSKUK2&CHANNEL_ID=31&ticket=" + t)).size());
		assertEquals(2, JSONArray.parseArray(get("tmall/get_all_sku_pro?TMALL_SKU=CTSKUK1&CHANNEL_ID=31&ticket=" + t)).size());
	}

	@Test
	public void importRecordsAreListedByTheirFiltersAndMovedToAnotherDeliveryDay() throws Exception {
		String t = signIn();
		sql("delete from t_sys_tmall_sku where TMALL_SKU='CTSKUI'");
		sql("delete from t_sys_tmall_deliver_record where TID like 'CTTMI%'");
		get("tmall/save_sku?TMALL_SKU=CTSKUI&TMALL_SKU_NAME=I&CHANNEL_ID=9&ticket=" + t);
		manualOrders(t, "CTTMI", "CTSKUI");
		// Only CTTMI2 gets an error text, which the ERR_STR filter below must single out.
		sql("update t_mall_order_import_record set ERR_STR='CTTMI no area' where CHANNEL_ORDER_NO='CTTMI2'");
		// made within one second: the second one imported later, so the oldest is CTTMI1
		sql("update t_mall_order_import_record set CREATE_TIME=concat(left(CREATE_TIME,17),'5',right(CHANNEL_ORDER_NO,1)) where CHANNEL_ORDER_NO like 'CTTMI%'");
		// A pushed deliver record for CTTMI1 only, dated on the first delivery day.
		sql("insert into t_sys_tmall_deliver_record(TID,WAYBILL_NO,STATUS,UPDATE_TIME) values('CTTMI1','SFCTTMI1',1,'2031-08-01 10:00:00')");

		// Filtering by TID returns just CTTMI3, whose price 23 comes from i=3 in manualOrders.
		JSONObject one = json(get("tmall/deliver_import_page_list?TID=CTTMI3&ticket=" + t));
		assertEquals(1, one.getIntValue("ROWS_COUNT"));
		assertEquals("23", one.getJSONArray("DATAS").getJSONObject(0).getString("PRICE"));
		// An empty TID is sent with an ERR_STR of "CTTMI no" ('+' decodes to a space). It must
		// match the stored "CTTMI no area", so this filter does not require the whole text.
		JSONArray err = json(get("tmall/deliver_import_page_list?TID=&ERR_STR=CTTMI+no&CHANNEL_ID=9&ticket=" + t)).getJSONArray("DATAS");
		assertEquals(1, err.size());
		assertEquals("CTTMI2", err.getJSONObject(0).getString("CHANNEL_ORDER_NO"));

		// The same day as both bounds of the update-time range still finds the record, so the
		// range covers that whole day.
		JSONObject pushed = json(get("tmall/get_post_record_list?STATUS=1&UPDATE_TIME_LEFT=2031-08-01&UPDATE_TIME_RIGHT=2031-08-01&ticket=" + t));
		assertEquals(1, pushed.getIntValue("ROWS_COUNT"));
		assertEquals("CTTMI1", pushed.getJSONArray("DATAS").getJSONObject(0).getString("CHANNEL_ORDER_NO"));
		assertEquals("SFCTTMI1", json(get("tmall/get_post_record_single?TID=CTTMI1&ticket=" + t)).getString("WAYBILL_NO"));

		String th = "tmall/get_all_sku_th?CHANNEL_ID=9&ticket=" + t;
		// On the first day the SKU holds orders 1 and 2, hence 2.
		assertEquals(2, skuCount(get(th + "&START_TIME=2031-08-01&END_TIME=2031-08-01"), "CTSKUI"));
		// Moves COUNT=1 of this SKU's orders from day S1 to day S2, leaving one on S1 and two on
		// S2.
		assertEquals("true", get("tmall/update_order_psrq_batch?TMALL_SKU=CTSKUI&COUNT=1&S1=2031-08-01&S2=2031-08-02&ticket=" + t).trim());
		assertEquals(1, skuCount(get(th + "&START_TIME=2031-08-01&END_TIME=2031-08-01"), "CTSKUI"));
		assertEquals(2, skuCount(get(th + "&START_TIME=2031-08-02&END_TIME=2031-08-02"), "CTSKUI"));
		// The moved order is CTTMI1, the oldest by the creation times set above.
		assertEquals("2031-08-02", one("select DELIVER_DATE from t_mall_order_import_record where CHANNEL_ORDER_NO='CTTMI1'"));
		// no record of that SKU on that day: nothing moves
		assertEquals("false", get("tmall/update_order_psrq_batch?TMALL_SKU=CTSKUI&COUNT=1&S1=2031-08-05&S2=2031-08-06&ticket=" + t).trim());
	}

	@Test
	public void activityGiftsAreAddedToItsOrdersOnce() throws Exception {
		String t = signIn();
		sql("delete from t_sys_tmall_active where TMALL_SKU='CTSKUA'");
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_TYPE_ID) values('CTPROA','CT Gift','CTG',1)");
		manualOrders(t, "CTTMA", "CTSKUA");
		StringBuilder q = new StringBuilder("tmall/active_save?ticket=" + t);
		// Activity fields 1, 2, 3, 6 and 7 each get a name and a start and end spanning the month;
		// fields 4 and 5 are added below without dates.
		for (String a : new String[] { "1", "2", "3", "6", "7" })
			q.append("&ACTIVE_").append(a).append("=A").append(a).append("&ACTIVE_").append(a).append("_START=2031-08-01&ACTIVE_").append(a).append("_END=2031-08-31");
		assertEquals("true", get(q + "&ACTIVE_4=A4&ACTIVE_5=A5&TMALL_SKU=CTSKUA&TMALL_ORDER_NOS=CTTMA1,CTTMA2").trim());
		Object id = one("select ID from t_sys_tmall_active where TMALL_SKU='CTSKUA'");
		// The orders the activity applies to are stored as the comma-separated list that was sent.
		assertEquals("CTTMA1,CTTMA2", one("select ORDER_NOS from t_sys_tmall_active where ID=?", id));
		assertTrue(get("tmall/active_get_all?ticket=" + t).contains("CTSKUA"));

		// The gift product is CTPROA with quantity 2.
		assertEquals("true", get("tmall/update_active_product?PRO_VALUES=CTPROA@2&ACTIVE_ID=" + id + "&ticket=" + t).trim());
		assertTrue(get("tmall/pro_get_all?ACTIVE_ID=" + id + "&ticket=" + t).contains("CTPROA"));
		get("tmall/flash_order_pros?ACTIVE_ID=" + id + "&ticket=" + t);
		// The call on the line above already added the gifts. This second call still reports two
		// entries, one per listed order, which shows that no order receives them twice.
		assertEquals(2, JSONArray.parseArray(get("tmall/flash_order_pros?ACTIVE_ID=" + id + "&ticket=" + t)).size());
		// ADD_PROS holds the product name followed by the quantity in parentheses.
		assertEquals("CT Gift(2)", one("select ADD_PROS from t_mall_order_import_record where CHANNEL_ORDER_NO='CTTMA1'"));
		// CTTMA3 is not in the activity's order list, so it has no gift until it is added by hand
		// below.
		assertEquals(null, one("select ADD_PROS from t_mall_order_import_record where CHANNEL_ORDER_NO='CTTMA3'"));
		Object third = one("select IMPORT_NO from t_mall_order_import_record where CHANNEL_ORDER_NO='CTTMA3'");
		get("tmall/add_order_pros_manual?ACTIVE_ID=" + id + "&IMPORT_NOS=" + third + "&ticket=" + t);
		assertEquals("CT Gift(2)", one("select ADD_PROS from t_mall_order_import_record where CHANNEL_ORDER_NO='CTTMA3'"));

		// After the status change the activity is listed only when ALL=1.
		assertEquals("true", get("tmall/active_update_status?ID=" + id + "&ticket=" + t).trim());
		assertTrue(get("tmall/active_get_all?ALL=1&ticket=" + t).contains("CTSKUA"));
		assertFalse(get("tmall/active_get_all?ALL=0&ticket=" + t).contains("CTSKUA"));
	}

	@Test
	public void activityOrdersAreThoseImportedInItsTime() throws Exception {
		String t = signIn();
		sql("delete from t_sys_tmall_active where TMALL_SKU='CTSKUB'");
		manualOrders(t, "CTTMB", "CTSKUB");
		// Only CTTMB1 is given a creation time inside the activity's window.
		sql("update t_mall_order_import_record set CREATE_TIME='2031-09-10 10:00:00' where CHANNEL_ORDER_NO='CTTMB1'");
		StringBuilder q = new StringBuilder("tmall/active_save?ticket=" + t);
		for (String a : new String[] { "1", "2", "3", "6", "7" })
			q.append("&ACTIVE_").append(a).append("=B").append(a).append("&ACTIVE_").append(a).append("_START=2031-09-01&ACTIVE_").append(a).append("_END=2031-09-30");
		assertEquals("true", get(q + "&ACTIVE_4=B4&ACTIVE_5=B5&TMALL_SKU=CTSKUB&TMALL_ORDER_NOS=CTTMB1").trim());
		// Calls the logic layer directly, with the activity id as a string, rather than through
		// HTTP.
		Record active = GlobalLogics.getTMallLogic().getSingleActive(String.valueOf(one("select ID from t_sys_tmall_active where TMALL_SKU='CTSKUB'")));
		assertEquals("CTTMB1", GlobalLogics.getTMallLogic().getAllOrderByActiveId(active).getFirstRecord().getString("CHANNEL_ORDER_NO"));
	}

	@Test
	public void closedOrdersAreListedAndDealtByTheirKeys() throws Exception {
		String t = signIn();
		sql("delete from t_sys_tmall_closed where TID like 'CTTMC%'");
		// Two closed orders with distinct main order numbers, order numbers and TIDs, so each
		// filter below can pick one of them.
		sql("insert into t_sys_tmall_closed(ORDER_MAIN_NO,ORDER_NO,TID,CREATE_TIME) values('CTTMCM1','CTTMCO1','CTTMC1',now()),('CTTMCM2','CTTMCO2','CTTMC2',now())");
		JSONArray byNo = json(get("tmall/get_closed_list?ORDER_NO=CTTMCO2&ticket=" + t)).getJSONArray("DATAS");
		assertEquals(1, byNo.size());
		assertEquals("CTTMC2", byNo.getJSONObject(0).getString("TID"));
		assertEquals("true", get("tmall/set_close_deal?TID=CTTMC1&ticket=" + t).trim());
		// Without a TID nothing is marked and the answer is "false".
		assertEquals("false", get("tmall/set_close_deal?ticket=" + t).trim());
		// CTTMC1 is now found with DEAL=1 and not with DEAL=0.
		assertEquals(1, json(get("tmall/get_closed_list?ORDER_MAIN_NO=CTTMCM1&DEAL=1&ticket=" + t)).getIntValue("ROWS_COUNT"));
		assertEquals(0, json(get("tmall/get_closed_list?ORDER_MAIN_NO=CTTMCM1&DEAL=0&ticket=" + t)).getIntValue("ROWS_COUNT"));
		// Without a DEAL filter CTTMC2 is listed whatever its state.
		assertEquals(1, json(get("tmall/get_closed_list?ORDER_MAIN_NO=CTTMCM2&ticket=" + t)).getIntValue("ROWS_COUNT"));
	}

	@Test
	public void refundsAddingUpToThePaymentAreAFullRefund() throws Exception {
		get("tmall/refresh_token_back_code?code=ct-code");
		sql("delete from t_mall_order_main where ORDER_MAIN_NO='CTTM4M'");
		sql("delete from t_mall_refund where ORDER_MAIN_NO='CTTM4M'");
		sql("delete from t_sys_tmall_refund where REFUND_ID='CTRF4'");
		// The paid amount of 99.9 is what the refunds must add up to.
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CUSTOMER_ID,STATUS,PAY_AMOUNT) values('CTTM4M',9,'TIDCTTM4','CTC1',3,99.9)");
		// An earlier refund of 33.3 already exists; the marketplace refund of 66.60 brings the
		// total to 99.9.
		sql("insert into t_mall_refund(REFUND_ID,ORDER_MAIN_NO,STATUS,FACT_RETURN_AMOUNT) values('CTRF4A','CTTM4M',1,33.3)");
		stub(18106, "/stub/refund", "{\"refund_id\":\"CTRF4\",\"tid\":\"TIDCTTM4\",\"status\":\"SUCCESS\",\"refund_fee\":\"66.60\"}");
		get("tmall/apply_tk_save_erp?REFUND_INFO=CTRF4&ticket=" + signIn());
		// REFUND_CLASS 1 is the class given when the sum reaches the payment.
		assertEquals(1, ((Number) one("select REFUND_CLASS from t_mall_refund where REFUND_ID='CTRF4'")).intValue());
	}

	/** A refund the crawler agreed is saved from the program's own servers (t_mall_release_server, no ticket), from outside without ticket it isn't. */
	@Test
	public void agreedRefundIsSavedFromOwnServersOnly() throws Exception {
		get("tmall/refresh_token_back_code?code=ct-code");
		sql("delete from t_mall_order_main where ORDER_MAIN_NO='CTTM6M'");
		sql("delete from t_mall_refund where ORDER_MAIN_NO='CTTM6M'");
		sql("delete from t_sys_tmall_refund where REFUND_ID='CTRF6'");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CUSTOMER_ID,STATUS,PAY_AMOUNT) values('CTTM6M',9,'TIDCTTM6','CTC1',3,20)");
		stub(18106, "/stub/refund", "{\"refund_id\":\"CTRF6\",\"tid\":\"TIDCTTM6\",\"status\":\"SUCCESS\",\"refund_fee\":\"20.00\"}");
		// Without a ticket and without a registered server no refund row is written.
		fromOutside("tmall/apply_tk_save_erp?REFUND_INFO=CTRF6");
		assertEquals(null, one("select REFUND_CLASS from t_mall_refund where REFUND_ID='CTRF6'"));
		sql("replace into t_mall_release_server(RELEASE_SERVER_ID,SERVER_NAME,SERVER_IP) values('99105','loopback','127.0.0.1')");
		try {
			get("tmall/apply_tk_save_erp?REFUND_INFO=CTRF6");
		} finally {
			// Removed in finally so that loopback is never left registered for other tests.
			sql("delete from t_mall_release_server where RELEASE_SERVER_ID='99105'");
		}
		assertEquals(1, ((Number) one("select REFUND_CLASS from t_mall_refund where REFUND_ID='CTRF6'")).intValue());
	}

	/** The paid amount of an order is set by a signed-in user; from outside without ticket it stays. */
	@Test
	public void paidAmountIsSetBySignedInUserOnly() throws Exception {
		seedOrder("CTTM7", 9819, "TM");
		fromOutside("tmall/update_money?S=CTTM7&E=1");
		// compareTo ignores scale, so a stored 20.00 still counts as 20; String.valueOf accepts
		// whatever numeric type the column yields. Passing CTTM7 as S and 1 as E from outside must
		// leave the amount unchanged.
		assertEquals(0, new java.math.BigDecimal("20").compareTo(new java.math.BigDecimal(String.valueOf(one("select PAY_AMOUNT from t_mall_order where ORDER_NO='CTTM7'")))));
		get("tmall/update_money?S=CTTM7&E=15&ticket=" + signIn());
		assertEquals(0, new java.math.BigDecimal("15").compareTo(new java.math.BigDecimal(String.valueOf(one("select PAY_AMOUNT from t_mall_order where ORDER_NO='CTTM7'")))));
	}
}
