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
		String t = signIn();
		seedOrder();
		sql("update t_mall_order set STATUS=10, WAYBILL_NO='SOLDTWB1' where ORDER_NO='SOLDTO1b'");
		JSONObject page = json(get("sold/data_get_all_page_list?ticket=" + t + "&SOLD_CODE=SOLDTM1"));
		assertEquals(2, page.getIntValue("ROWS_COUNT"));
		JSONObject byPhone = json(get("sold/data_get_all_page_list?ticket=" + t + "&WL_INFO=13999019901&order_status=10"));
		assertEquals(1, byPhone.getIntValue("ROWS_COUNT"));
		assertEquals("SOLDTO1b", byPhone.getJSONArray("DATAS").getJSONObject(0).getString("ORDER_NO"));
		String l = "sold/data_get_all_page_list?ticket=" + t + "&SOLD_CODE=SOLDTM1";
		assertEquals(2, json(get(l + "&START_TIME=2031-03-05&END_TIME=2031-03-05")).getIntValue("ROWS_COUNT"));
		assertEquals(0, json(get(l + "&START_TIME=2031-03-04&END_TIME=2031-03-04")).getIntValue("ROWS_COUNT"));
		assertEquals(2, json(get(l + "&pickup_startDate=2031-03-06&pickup_endDate=2031-03-06")).getIntValue("ROWS_COUNT"));
		JSONObject second = json(get(l + "&PAGE=2&COUNT=1"));
		assertEquals(2, second.getIntValue("PAGE_COUNT"));
		assertEquals("SOLDTO1a", second.getJSONArray("DATAS").getJSONObject(0).getString("ORDER_NO"));
		JSONObject toShip = json(get("sold/express_get_all_page_list?ticket=" + t + "&SOLD_CODE=SOLDTM1&START_TIME=2031-03-06"));
		assertEquals(1, toShip.getIntValue("ROWS_COUNT"));
		assertEquals("SOLDTO1a", toShip.getJSONArray("DATAS").getJSONObject(0).getString("ORDER_NO"));
		JSONArray found = JSONArray.parseArray(get("sold/muti_search?ticket=" + t + "&WL_INFO=SOLDTWB1"));
		assertEquals(1, found.size());
		assertEquals("SOLDTM1", found.getJSONObject(0).getString("ORDER_MAIN_NO"));
	}

	@Test
	public void oneOrderIsReadWithItsSubOrdersProductsAndPayments() throws Exception {
		String t = signIn();
		seedOrder();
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
		assertEquals("Yogurt Ax5", sub.getString("PRO_DETAILS"));
	}

	@Test
	public void paymentsShownAreTheSuccessfulOnesForWeChatChannelsAndAllForOthers() throws Exception {
		String t = signIn();
		seedOrder();
		sql("insert into t_mall_order_pay(PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,PAYAMOUNT,CREATE_TIME,ISSUCCESS) values('SOLDTPAY2','SOLDTM1',2,'wx',50,'2031-03-05 10:01:00',0)");
		assertEquals(2, JSONArray.parseArray(get("sold/data_get_pay_single?ticket=" + t + "&SOLD_ID=SOLDTM1")).size());
		sql("update t_mall_order_main set CHANNEL_ID=14 where ORDER_MAIN_NO='SOLDTM1'");
		JSONArray pays = JSONArray.parseArray(get("sold/data_get_pay_single?ticket=" + t + "&SOLD_ID=SOLDTM1"));
		assertEquals(1, pays.size());
		assertEquals("SOLDTPAY1", pays.getJSONObject(0).getString("PAY_ID"));
	}

	@Test
	public void subOrderRemarkIsWrittenWithMessageAndHistory() throws Exception {
		String t = signIn();
		seedOrder();
		assertEquals("true", get("sold/update_sub_order_remark?ticket=" + t + "&ORDER_NO=SOLDTO1a&REMARK0=客服&REMARK1=ring%20first"));
		assertEquals("客服：:ring first", one("select REMARK from t_mall_order where ORDER_NO='SOLDTO1a'"));
		assertEquals("old", one("select REMARK from t_mall_order where ORDER_NO='SOLDTO1b'"));
		assertEquals("ring first", one("select MESSAGE_INFO from t_mall_order_active_message where ORDER_MAIN_NO='SOLDTM1'"));
		assertEquals("SOLDTC1", one("select CUSTOMER_ID from t_mall_order_active_message where ORDER_MAIN_NO='SOLDTM1'"));
		JSONObject h = json(get("sold/order_update_history_page_list?ticket=" + t + "&ORDER_MAIN_NO=SOLDTM1")).getJSONArray("DATAS").getJSONObject(0);
		assertEquals("SOLDTO1a", h.getString("ORDER_NO"));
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
		assertTrue(r, !"true".equals(r));
		assertEquals(0L, one("select count(*) from t_mall_order_update_history where ORDER_NO='SOLDT-NONE'"));
	}
}
