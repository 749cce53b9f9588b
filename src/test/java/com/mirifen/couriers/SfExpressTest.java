package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** SF express (flag SF): an order handed to SF gets SF's waybill; SF's routes move the order on. */
public class SfExpressTest extends CourierTestBase {

	@Test
	public void orderGetsWaybillAndRoutesMoveIt() throws Exception {
		String t = signIn();
		seedOrder("CTSF1", 9811, "SF");
		JSONObject r = json(get("sold/receiveorder?orderno=CTSF1&ticket=" + t));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		String mailno = (String) waybill("CTSF1");
		assertTrue(mailno, mailno.startsWith("444"));
		// Getting the waybill moves the order from the seeded 3 to 6.
		assertEquals(6, ((Number) status("CTSF1")).intValue());
		assertEquals(mailno, one("select WAYBILL_NO from t_mall_order_package where ORDER_NO='CTSF1'"));
		assertEquals(mailno, one("select THIRD_ORDER_ID from t_mall_order_export where ORDER_NO='CTSF1'"));

		// SF signs the parcel (opcode 80, a second later: routes are told apart by their time)
		Thread.sleep(1100);
		// The stub only records the route. query_order is what fetches and stores it.
		stub(18113, "/stub/route?mailno=" + mailno + "&opcode=80&remark=signed", null);
		get("sfexpress/query_order?ORDER_NO=CTSF1");
		assertNotNull(routeRemark("CTSF1", "80"));
		// The move to 16 is awaited, because it can land after the request returns.
		assertEquals(16, awaitStatus("CTSF1", 16));
		assertNotNull(one("select ARRIVED_TIME from t_mall_order where ORDER_NO='CTSF1'"));

		// asking again stores no route twice
		get("sfexpress/query_order?ORDER_NO=CTSF1");
		// The wait gives any late duplicate write time to show up in the count.
		Thread.sleep(1000);
		// Two rows: the second query must not add a route already stored.
		assertEquals(2L, ((Number) one("select count(*) from t_mall_orderdeliver_record where ORDER_NO='CTSF1'")).longValue());
	}

	@Test
	public void refusedOrderAndUnknownCourierLeaveOrderUntouched() throws Exception {
		String t = signIn();
		// SF refuses an order without an address: the ERP is told why and the order keeps no waybill
		seedOrder("CTSF2", 9811, "SF");
		sql("update t_mall_order set CONSIGNEE_ADDR='', CONSIGNEE_HOUSENUM='' where ORDER_NO='CTSF2'");
		JSONObject r = json(get("sold/receiveorder?orderno=CTSF2&ticket=" + t));
		assertEquals(r.toString(), 0, r.getIntValue("status"));
		assertTrue(r.toString(), r.getString("message").length() > 0);
		assertEquals(3, ((Number) status("CTSF2")).intValue());
		assertEquals(null, waybill("CTSF2"));

		// a courier without an order interface sends nothing
		seedOrder("CTSF3", 9822, "NONE");
		// An empty JSON answer means nothing was sent to any courier.
		assertTrue(json(get("sold/receiveorder?orderno=CTSF3&ticket=" + t)).isEmpty());
		assertEquals(3, ((Number) status("CTSF3")).intValue());
	}

	@Test
	public void createBooksTheOrderAskedFor() throws Exception {
		seedOrder("CTSF4", 9811, "SF");
		JSONObject r = json(get("sfexpress/create?ORDER_NO=CTSF4"));
		// The mailno answered must be the one stored on the order.
		assertEquals(r.toString(), r.getString("mailno"), waybill("CTSF4"));
		assertNotNull(waybill("CTSF4"));
	}
}
