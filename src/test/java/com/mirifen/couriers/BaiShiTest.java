package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** BaiShi / Best express (flag BSKD): waybill by the ERP's request, routes by the ERP's route query. */
public class BaiShiTest extends CourierTestBase {

	@Test
	public void orderGetsWaybillAndScansMoveIt() throws Exception {
		String t = signIn();
		seedOrder("CTBS1", 9812, "BSKD");
		JSONObject r = json(get("sold/receiveorder?orderno=CTBS1&ticket=" + t));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		String mailNo = (String) waybill("CTBS1");
		// 6 once the waybill is taken, and the same number is on the package row.
		assertEquals(6, ((Number) status("CTBS1")).intValue());
		assertEquals(mailNo, one("select WAYBILL_NO from t_mall_order_package where ORDER_NO='CTBS1'"));

		// a 派件 scan (code 50) marks the order arrived
		Thread.sleep(1100);
		stub(18108, "/stub/trace?mailNo=" + mailNo + "&scanType=派件", null);
		get("sold/query_express_route?ORDER_NO=CTBS1");
		assertNotNull(routeRemark("CTBS1", "50"));
		// awaitStatus returns the last status it read, so on a timeout the failure shows the
		// actual status.
		assertEquals(16, awaitStatus("CTBS1", 16));
		assertNotNull(awaitOne("select ARRIVED_TIME from t_mall_order where ORDER_NO=?", "CTBS1"));
	}

	@Test
	public void baishiNoticeIsAnsweredWithoutTouchingOrders() throws Exception {
		// An empty bizData is still answered "100".
		assertEquals("100", post("baishiexpress/accept_routes", "bizData={}", null).trim());
	}

	/** doget_deliver_record_retry queries again the routes of the courier's orders of the delivery day (PSRQ). */
	@Test
	public void routeRetryTakesTheCouriersOrdersOfTheDeliveryDay() throws Exception {
		String t = signIn();
		seedOrder("CTBS2", 9812, "BSKD");
		json(get("sold/receiveorder?orderno=CTBS2&ticket=" + t));
		// The route rows are removed, so the awaited row can come only from the retry. PSRQ
		// 2031-03-07 matches the seeded DELIVER_DATE.
		sql("delete from t_mall_orderdeliver_record where ORDER_NO='CTBS2'");
		get("sold/doget_deliver_record_retry?ticket=" + t + "&DELIVER_ID=9812&PSRQ=2031-03-07");
		assertNotNull(awaitOne("select ORDER_NO from t_mall_orderdeliver_record where ORDER_NO=?", "CTBS2"));
	}
}
