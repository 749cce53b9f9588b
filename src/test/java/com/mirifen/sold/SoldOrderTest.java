/*
 * Tests the sales order endpoints under sold/ end to end, calling each over HTTP with a sign-in
 * ticket and checking the reply JSON or the table rows it leaves. Most tests start from the main
 * order SOLDTM1 and its sub-orders SOLDTO1a and SOLDTO1b, which seedOrder puts in the order
 * tables. Before each call, the test changes those rows to set up the case it checks. manualOrder
 * makes a fresh order through sold/manual_create for the tests of sale type, department and
 * refunds. All data the tests add is prefixed SOLDT, so checks that filter on it skip other rows
 * in the shared database.
 */
package com.mirifen.sold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Sales orders put in the order tables, listed, searched, read and remarked through sold/ methods. */
public class SoldOrderTest extends SoldTestBase {

	@Test
	public void ordersAreListedAndSearched() throws Exception {
		// The ticket from signIn is passed on every sold/ call; changeOrderKwInfo further down is
		// the only call made without one.
		String t = signIn();
		seedOrder();
		// Sub-order 1b alone gets status 10 and the waybill, so each filter below can tell the two
		// sub-orders apart.
		sql("update t_mall_order set STATUS=10, WAYBILL_NO='SOLDTWB1' where ORDER_NO='SOLDTO1b'");
		JSONObject page = json(get("sold/data_get_all_page_list?ticket=" + t + "&SOLD_CODE=SOLDTM1"));
		assertEquals(2, page.getIntValue("ROWS_COUNT"));
		// The phone filter matches both sub-orders of the seeded order, and order_status=10
		// narrows them to 1b.
		JSONObject byPhone = json(get("sold/data_get_all_page_list?ticket=" + t + "&WL_INFO=13999019901&order_status=10"));
		assertEquals(1, byPhone.getIntValue("ROWS_COUNT"));
		assertEquals("SOLDTO1b", byPhone.getJSONArray("DATAS").getJSONObject(0).getString("ORDER_NO"));
		String l = "sold/data_get_all_page_list?ticket=" + t + "&SOLD_CODE=SOLDTM1";
		// The order-day range is inclusive: the seeded day finds both sub-orders, and the day
		// before finds none.
		assertEquals(2, json(get(l + "&START_TIME=2031-03-05&END_TIME=2031-03-05")).getIntValue("ROWS_COUNT"));
		assertEquals(0, json(get(l + "&START_TIME=2031-03-04&END_TIME=2031-03-04")).getIntValue("ROWS_COUNT"));
		assertEquals(2, json(get(l + "&pickup_startDate=2031-03-06&pickup_endDate=2031-03-06")).getIntValue("ROWS_COUNT"));
		// With COUNT=1, the two rows make PAGE_COUNT 2. Page 2 holding SOLDTO1a shows the list
		// puts 1b before 1a.
		JSONObject second = json(get(l + "&PAGE=2&COUNT=1"));
		assertEquals(2, second.getIntValue("PAGE_COUNT"));
		assertEquals("SOLDTO1a", second.getJSONArray("DATAS").getJSONObject(0).getString("ORDER_NO"));
		// The shipping list finds only SOLDTO1a, the sub-order not given status 10 and a waybill
		// above.
		JSONObject toShip = json(get("sold/express_get_all_page_list?ticket=" + t + "&SOLD_CODE=SOLDTM1&START_TIME=2031-03-06"));
		assertEquals(1, toShip.getIntValue("ROWS_COUNT"));
		assertEquals("SOLDTO1a", toShip.getJSONArray("DATAS").getJSONObject(0).getString("ORDER_NO"));
		// muti_search replies with a bare array, not a page object. A waybill number leads it to
		// the main order number.
		JSONArray found = JSONArray.parseArray(get("sold/muti_search?ticket=" + t + "&WL_INFO=SOLDTWB1"));
		assertEquals(1, found.size());
		assertEquals("SOLDTM1", found.getJSONObject(0).getString("ORDER_MAIN_NO"));
	}

	@Test
	public void oneOrderIsReadWithItsSubOrdersProductsAndPayments() throws Exception {
		String t = signIn();
		seedOrder();
		// SOLD_ID takes the main order number. The reply nests the sub-orders under ORDERS, each
		// with its PRODUCTS, and the main order's PAYS.
		JSONObject o = json(get("sold/data_get_single?ticket=" + t + "&SOLD_ID=SOLDTM1"));
		assertEquals("SoldTest channel", o.getString("CHANNEL_NAME"));
		JSONArray subs = o.getJSONArray("ORDERS");
		assertEquals(2, subs.size());
		JSONObject a = subs.getJSONObject(0);
		assertEquals("SOLDTO1a", a.getString("ORDER_NO"));
		assertEquals("Yogurt A", a.getJSONArray("PRODUCTS").getJSONObject(0).getString("PRODUCT_NAME"));
		assertEquals(5, a.getJSONArray("PRODUCTS").getJSONObject(0).getIntValue("QUANTITY"));
		assertEquals(50.0, o.getJSONArray("PAYS").getJSONObject(0).getDoubleValue("PAYAMOUNT"), 0.001);
		JSONObject sub = json(get("sold/express_get_single_by_orderno?ticket=" + t + "&ORDER_NO=SOLDTO1a"));
		// PRO_DETAILS joins the product name, "x" and the quantity: Yogurt A with 5 gives "Yogurt
		// Ax5".
		assertEquals("Yogurt Ax5", sub.getString("PRO_DETAILS"));
	}

	@Test
	public void paymentsShownAreTheSuccessfulOnesForWeChatChannelsAndAllForOthers() throws Exception {
		String t = signIn();
		seedOrder();
		// This second pay line has ISSUCCESS=0, so it only shows in lists that do not filter on
		// success.
		sql("insert into t_mall_order_pay(PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,PAYAMOUNT,CREATE_TIME,ISSUCCESS) values('SOLDTPAY2','SOLDTM1',2,'wx',50,'2031-03-05 10:01:00',0)");
		// Under the seeded channel, both pay lines are listed whatever their success flag.
		assertEquals(2, JSONArray.parseArray(get("sold/data_get_pay_single?ticket=" + t + "&SOLD_ID=SOLDTM1")).size());
		// Once the channel is 14, only the successful line SOLDTPAY1 is listed.
		sql("update t_mall_order_main set CHANNEL_ID=14 where ORDER_MAIN_NO='SOLDTM1'");
		JSONArray pays = JSONArray.parseArray(get("sold/data_get_pay_single?ticket=" + t + "&SOLD_ID=SOLDTM1"));
		assertEquals(1, pays.size());
		assertEquals("SOLDTPAY1", pays.getJSONObject(0).getString("PAY_ID"));
	}

	@Test
	public void subOrderRemarkIsWrittenWithMessageAndHistory() throws Exception {
		String t = signIn();
		seedOrder();
		// REMARK0 is the prefix and REMARK1 the text. The stored remark joins them with a
		// full-width colon and then ":", giving "客服：:ring first".
		assertEquals("true", get("sold/update_sub_order_remark?ticket=" + t + "&ORDER_NO=SOLDTO1a&REMARK0=客服&REMARK1=ring%20first"));
		assertEquals("客服：:ring first", one("select REMARK from t_mall_order where ORDER_NO='SOLDTO1a'"));
		// Only the named sub-order changes: SOLDTO1b keeps the remark it was seeded with.
		assertEquals("old", one("select REMARK from t_mall_order where ORDER_NO='SOLDTO1b'"));
		// The message row holds REMARK1 alone, without the prefix, under the main order and its
		// customer.
		assertEquals("ring first", one("select MESSAGE_INFO from t_mall_order_active_message where ORDER_MAIN_NO='SOLDTM1'"));
		assertEquals("SOLDTC1", one("select CUSTOMER_ID from t_mall_order_active_message where ORDER_MAIN_NO='SOLDTM1'"));
		JSONObject h = json(get("sold/order_update_history_page_list?ticket=" + t + "&ORDER_MAIN_NO=SOLDTM1")).getJSONArray("DATAS").getJSONObject(0);
		assertEquals("SOLDTO1a", h.getString("ORDER_NO"));
		// The history row records the change as type 13, with the old and new remark and the
		// display name "Tester".
		assertEquals(13, h.getIntValue("UPDATE_TYPE"));
		assertEquals("old", h.getString("OLD_VALUE"));
		assertEquals("客服：:ring first", h.getString("NEW_VALUE"));
		assertEquals("Tester", h.getString("USER_DISPLAY_NAME"));
	}

	@Test
	public void remarkOfAnUnknownOrderWritesNothing() throws Exception {
		String t = signIn();
		seedOrder();
		String r = get("sold/update_sub_order_remark?ticket=" + t + "&ORDER_NO=SOLDT-NONE&REMARK1=x");
		// The reply is shown in the failure message, so an unexpected "true" is visible in the
		// test output.
		assertTrue(r, !"true".equals(r));
		assertEquals(0L, one("select count(*) from t_mall_order_update_history where ORDER_NO='SOLDT-NONE'"));
	}

	/** A manual order of channel 9901 (sold/manual_create): 2 deliveries of 1 x SOLDTPRO1 at 15.00, sale type 7, department 5. */
	private static String manualOrder(String t, String channelOrderNo) throws Exception {
		// Child rows are deleted first because their subquery finds the main order numbers through
		// t_mall_order_main. Deleting the main rows first would leave the children of an earlier
		// run unreachable.
		for (String table : new String[] { "t_mall_order", "t_mall_order_product", "t_mall_order_group_product", "t_mall_order_pay", "t_mall_refund",
				"t_mall_refund_pay_detail" })
			sql("delete from " + table + " where ORDER_MAIN_NO in (select ORDER_MAIN_NO from t_mall_order_main where CHANNEL_ORDER_NO=?)", channelOrderNo);
		sql("delete from t_mall_order_main where CHANNEL_ORDER_NO=?", channelOrderNo);
		// replace into makes the channel, area and product exist with known values on every run,
		// whether or not they are already there.
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,STATUS) values(9901,'SoldTest channel',1,1)");
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID,STATUS,ORDINARY_STATUS) values(99013,'SoldTArea',99012,1,1)");
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_TYPE_ID,PRO_PRICE,TRANSPORT_TYPE) values('SOLDTPRO1','Yogurt A','YA',1,15,0)");
		// PSCS=2 asks for two deliveries, and PRO_VALUES gives product@quantity, here one
		// SOLDTPRO1 per delivery.
		JSONObject r = json(get("sold/manual_create?ticket=" + t + "&CONSIGNEE_NAME=Zhou&CONSIGNEE_PHONE=13999019902&CONSIGNEE_ADDR=Road&CONSIGNEE_HOUSENUM=1"
				+ "&PROVINCE=P&CITY=C&AREA=SoldTArea&AREA_ID=99013&PSCS=2&SOLD_TYPE_ID=7&SOLD_DEPT_ID=5&CHANNEL_ID=9901&CHANNEL_ORDER_ID=" + channelOrderNo
				+ "&BUY_TYPE=0&PSRQ=2031-06-03&PRO_VALUES=SOLDTPRO1@1"));
		// RESULT must be 1, and the whole reply goes in the failure message so the cause is
		// visible.
		assertEquals(r.toString(), 1, r.getIntValue("RESULT"));
		return r.getString("ORDER_MAIN_NO");
	}

	@Test
	public void manualOrderKeepsItsSaleTypeAndDepartment() throws Exception {
		String main = manualOrder(signIn(), "SOLDT-MC1");
		// PAY_AMOUNT is deliveries times quantity times price: 2 × 1 × 15.00 = 30.00.
		assertEquals(30.0, ((Number) one("select PAY_AMOUNT from t_mall_order_main where ORDER_MAIN_NO=?", main)).doubleValue(), 0.001);
		assertEquals(7, ((Number) one("select SOLD_TYPE_ID from t_mall_order_main where ORDER_MAIN_NO=?", main)).intValue());
		assertEquals(5, ((Number) one("select SOLD_DEPT_ID from t_mall_order_main where ORDER_MAIN_NO=?", main)).intValue());
		// Both sub-orders made for the two deliveries must carry the main order's sale type 7 and
		// department 5.
		assertEquals(2L, ((Number) one("select count(*) from t_mall_order where ORDER_MAIN_NO=? and SOLD_TYPE_ID=7 and SOLD_DEPT_ID=5", main)).longValue());
	}

	/** A refund applied with its pay line (sold/apply_tk, 15.00 of pay type 3) and confirmed (sold/confirm_tk_new) pays back that 15.00. */
	@Test
	public void confirmedRefundPaysBackTheAmountOfItsPayLine() throws Exception {
		String t = signIn();
		String main = manualOrder(t, "SOLDT-MC2");
		// TK_STR is pay type and amount joined by "|" (%7C): 3|15.00 refunds 15.00 against pay
		// type 3.
		JSONObject a = json(get("sold/apply_tk?ticket=" + t + "&ORDER_MAIN_NO=" + main + "&REFUND_ORDER_TYPE=2&TK_JE=15&TK_STR=3%7C15.00&SEL_REASON=broken"));
		// The success message holds the new refund id after its first "_".
		String refundId = a.getString("message").split("_")[1];
		// Confirming names the refund's pay line by its REFUND_PAY_ID, not by pay type, so the id
		// is read back from the detail table.
		Object payLine = one("select REFUND_PAY_ID from t_mall_refund_pay_detail where REFUND_ID=?", refundId);
		JSONObject c = json(get("sold/confirm_tk_new?ticket=" + t + "&REFUND_ID=" + refundId + "&TK_STR=" + payLine + "%7C15.00"));
		assertTrue(c.toString(), c.getBooleanValue("success"));
		assertEquals(15.0, ((Number) one("select FACT_RETURN_AMOUNT from t_mall_refund where REFUND_ID=?", refundId)).doubleValue(), 0.001);
		// A confirmed refund has status 3, and FACT_RETURN_AMOUNT is the amount confirmed on its
		// pay line.
		assertEquals(3, ((Number) one("select STATUS from t_mall_refund where REFUND_ID=?", refundId)).intValue());
	}

	/** A refund with a balance pay line (type 8) pays it back to the wealth of the order's customer; each pay line keeps what was paid back. */
	@Test
	public void balanceRefundReachesTheCustomerAndEachPayLineKeepsWhatWasPaidBack() throws Exception {
		// Uses the seeded order, whose customer SOLDTC1 gets a SIGN below. That SIGN keys the
		// customer's wealth on the server at port 18125.
		String t = signIn();
		seedOrder();
		try {
			// Starts the gift server on port 18125. If the port is already taken, the exception is
			// ignored and the server already answering there is used.
			stubs.gift.GiftStandIn.start(18125);
		} catch (Exception e) {
			// another run's gift stand-in answers on the port
		}
		sql("delete from t_mall_refund where ORDER_MAIN_NO='SOLDTM1'");
		sql("delete from t_mall_refund_pay_detail where ORDER_MAIN_NO='SOLDTM1'");
		sql("replace into t_mall_customer(CUSTOMER_ID,NICK_NAME,SIGN) values('SOLDTC1','SoldT buyer','SOLDT-SIGN')");
		sql("update t_mall_order_main set TOTAL_AMOUNT=50 where ORDER_MAIN_NO='SOLDTM1'");
		// Sets the customer's wealth to 0, so the value read at the end is only this refund's.
		stubs.StandInBase.post("http://127.0.0.1:18125/stub/wealth?key=SOLDT-SIGN&wealth=0", "");
		// Two lines are joined with "@" (%40): 10.00 of pay type 3 and 5.00 of balance type 8,
		// together the TK_JE of 15.
		JSONObject a = json(get("sold/apply_tk?ticket=" + t + "&ORDER_MAIN_NO=SOLDTM1&REFUND_ORDER_TYPE=2&TK_JE=15&TK_STR=3%7C10.00%408%7C5.00&SEL_REASON=broken"));
		String refundId = a.getString("message").split("_")[1];
		String line = "select REFUND_PAY_ID from t_mall_refund_pay_detail where REFUND_ID=? and PAYTYPE_ID=?";
		// The confirmation pays back 9.00 of the 10.00 applied on the type 3 line and all 5.00 on
		// the balance line.
		JSONObject c = json(get("sold/confirm_tk_new?ticket=" + t + "&REFUND_ID=" + refundId + "&TK_STR=" + one(line, refundId, "3") + "%7C9.00%40" + one(line, refundId, "8") + "%7C5.00"));
		assertTrue(c.toString(), c.getBooleanValue("success"));
		// FACT_RETURN_AMOUNT is the sum confirmed over the lines: 9.00 + 5.00 = 14.00, not the
		// 15.00 applied for.
		assertEquals(14.0, ((Number) one("select FACT_RETURN_AMOUNT from t_mall_refund where REFUND_ID=?", refundId)).doubleValue(), 0.001);
		String back = "select REALLY_RETURN_AMOUNT from t_mall_refund_pay_detail where REFUND_ID=? and PAYTYPE_ID=?";
		assertEquals(9.0, ((Number) one(back, refundId, "3")).doubleValue(), 0.001);
		assertEquals(5.0, ((Number) one(back, refundId, "8")).doubleValue(), 0.001);
		// A post without parameters returns the wealth map keyed by SIGN. The 5.00 balance line
		// reads back there as 500.
		assertEquals(500, json(stubs.StandInBase.post("http://127.0.0.1:18125/stub/wealth", "")).getIntValue("SOLDT-SIGN"));
	}

	/** all_get_channel lists the channels of a sale type (t_mall_channel.SOLD_TYPE_ID), whatever their class. */
	@Test
	public void channelsAreListedBySaleType() throws Exception {
		String t = signIn();
		// The two channels swap the value 77 between SOLD_TYPE_ID and CHANNEL_CLASS, so the check
		// shows which column the listing filters on.
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,STATUS,SOLD_TYPE_ID) values(9904,'SoldT type 77',1,1,77),(9905,'SoldT class 77',77,1,1)");
		java.util.List<Integer> ids = new java.util.ArrayList<>();
		for (Object o : JSONArray.parseArray(get("sold/all_get_channel?ticket=" + t + "&SOLD_TYPE_ID=77")))
			ids.add(((JSONObject) o).getIntValue("CHANNEL_ID"));
		assertTrue(ids.toString(), ids.contains(9904) && !ids.contains(9905));
	}

	/** Express push rules made through sold/ apply (FLAG=1), are listed by FLAG (9 = all) and in the order order_push_update_sort sets (SORT). */
	@Test
	public void expressPushRulesAreListedByFlagInTheirSortOrder() throws Exception {
		String t = signIn();
		// Removes rules left by earlier runs, so only the two made here carry a SOLDT remark.
		sql("delete from t_mall_order_express_push where REMARK like 'SOLDT%'");
		String create = "sold/order_push_create?ticket=" + t + "&BEGIN_TIME=08:00:00&END_TIME=10:00:00&ORDER_END_TIME=16:00:00&PUSH_DAYS=1&DELIVER_IDS=9901&REMARK=";
		assertEquals("true", get(create + "SOLDT-P1"));
		assertEquals("true", get(create + "SOLDT-P2"));
		String id = "select PUSH_ID from t_mall_order_express_push where REMARK=?";
		get("sold/order_push_update_sort?ticket=" + t + "&PUSH_ID=" + one(id, "SOLDT-P1") + "&SORT=99999");
		get("sold/order_push_update_sort?ticket=" + t + "&PUSH_ID=" + one(id, "SOLDT-P2") + "&SORT=99998");
		// P2 has the lower SORT (99998 against 99999) and is listed first, so the list runs in
		// ascending SORT. The call without FLAG gives the same list as FLAG=1.
		assertEquals("[SOLDT-P2, SOLDT-P1]", pushRules(get("sold/get_all_single_order_push?ticket=" + t)).toString());
		assertEquals("[SOLDT-P2, SOLDT-P1]", pushRules(get("sold/get_all_single_order_push?ticket=" + t + "&FLAG=1")).toString());
		assertEquals("[]", pushRules(get("sold/get_all_single_order_push?ticket=" + t + "&FLAG=0")).toString());
	}

	/**
	 * Keeps the SOLDT rules in reply order and drops the others, so the test can compare the order
	 * of its own rules whatever else is in the table.
	 */
	private static java.util.List<String> pushRules(String list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (Object o : JSONArray.parseArray(list))
			if (((JSONObject) o).getString("REMARK").startsWith("SOLDT"))
				out.add(((JSONObject) o).getString("REMARK"));
		return out;
	}

	/** changeOrderKwInfo moves today's Shanghai orders to tomorrow's pickup in the other warehouse and occupies their product there. */
	@Test
	public void todaysShanghaiOrdersMoveToTomorrowInTheOtherWarehouse() throws Exception {
		// Runs without a ticket. The pickup day is set to LocalDate.now() at run time, and the
		// expected day is computed the same way one day later.
		seedOrder();
		sql("delete from t_sys_product_occupy where ORDER_ID like 'SOLDT%'");
		sql("update t_mall_order set CONSIGNEE_PROVINCENAME='上海市', PICKUP_TIME=? where ORDER_NO='SOLDTO1a'", java.time.LocalDate.now().toString());
		get("sold/changeOrderKwInfo");
		assertEquals("3095901450406408540", one("select DC_ID from t_mall_order where ORDER_NO='SOLDTO1a'"));
		assertEquals(java.time.LocalDate.now().plusDays(1).toString(), one("select cast(date(PICKUP_TIME) as char) from t_mall_order where ORDER_NO='SOLDTO1a'"));
		assertEquals("SOLDTPRO1", one("select PRO_ID from t_sys_product_occupy where ORDER_ID='SOLDTO1a' and KW_ID='3095901450406408540'"));
	}
}
