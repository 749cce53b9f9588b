/*
 * Hands an order to the HG courier, then posts JSON status notices to the notify path. statusCode
 * 8 for sourceNO LCCTHG1, which is the order number with LC in front, is stored as route remark 80
 * and moves the order to 16 with an arrival time. Repeating the same notice adds no row, and
 * cancelling answers status 1. An empty body is answered fail.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** Heigou (flag HG): an order gets Heigou's waybill; Heigou's status notice (JSON body) moves it; cancelling. */
public class HeigouTest extends CourierTestBase {

	@Test
	public void orderGetsWaybillAndNoticeMovesIt() throws Exception {
		String t = signIn();
		seedOrder("CTHG1", 9814, "HG");
		JSONObject r = json(get("sold/receiveorder?orderno=CTHG1&ticket=" + t));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		assertNotNull(waybill("CTHG1"));
		assertEquals(6, ((Number) status("CTHG1")).intValue());

		JSONObject n = json(post("orderinterface/hg_order_notify/API/V1/updateOrderStatus",
				"{\"sourceNO\":\"LCCTHG1\",\"statusCode\":8,\"operateDatetime\":\"2031-03-07 11:00:00\",\"remark\":\"signed\"}", "application/json"));
		assertEquals(n.toString(), "success", n.getString("status"));
		// The notice's statusCode 8 is expected to be stored as remark 80, not 8.
		assertNotNull(routeRemark("CTHG1", "80"));
		assertEquals(16, ((Number) status("CTHG1")).intValue());
		// the same state told again is stored once
		post("orderinterface/hg_order_notify/API/V1/updateOrderStatus",
				"{\"sourceNO\":\"LCCTHG1\",\"statusCode\":8,\"operateDatetime\":\"2031-03-07 11:00:00\",\"remark\":\"signed\"}", "application/json");
		// A count of 1 after two identical posts shows that the repeated state was not stored a
		// second time.
		assertEquals(1L, ((Number) one("select count(*) from t_mall_orderdeliver_record where ORDER_NO='CTHG1'")).longValue());
		assertNotNull(one("select ARRIVED_TIME from t_mall_order where ORDER_NO=?", "CTHG1"));

		JSONObject c = json(get("orderinterface/hg_cancel_order?orderno=CTHG1"));
		assertEquals(c.toString(), "1", c.getString("status"));
	}

	@Test
	public void emptyNoticeIsRefused() throws Exception {
		JSONObject n = json(post("orderinterface/hg_order_notify/API/V1/updateOrderStatus", "", "application/json"));
		assertEquals("fail", n.getString("status"));
	}
}
