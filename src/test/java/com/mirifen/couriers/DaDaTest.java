/*
 * Drives an order through the DD courier. receiveorder hands the order over, after which the
 * waybill equals the order number and the status is 6. A status-4 notice triggered through the
 * service on port 18103, with the server's callback URL, records a route row and moves the order
 * to 16. The dd/ servlet is also used to cancel and query an order, and a notice with a bad
 * signature must change nothing.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** DaDa (flag DD): an order handed to DaDa; DaDa's signed status notice, posted back by DaDa, moves it. */
public class DaDaTest extends CourierTestBase {

	@Test
	public void orderIsSentAndNoticeMovesIt() throws Exception {
		String t = signIn();
		seedOrder("CTDD1", 9815, "DD");
		JSONObject r = json(get("sold/receiveorder?orderno=CTDD1&ticket=" + t));
		// For this courier receiveorder answers status 0, yet the order still gets its waybill and
		// moves to 6.
		assertEquals(r.toString(), 0, r.getIntValue("status"));
		assertEquals("CTDD1", waybill("CTDD1"));
		assertEquals(6, ((Number) status("CTDD1")).intValue());

		String reply = stub(18103, "/stub/notify?order_id=CTDD1&status=4&callback=" + base + "mallorder/receiveOrderStatus", null);
		// Quotes are stripped so the check passes whether the reply comes as a bare word or as a
		// JSON string.
		assertEquals("success", reply.trim().replace("\"", ""));
		assertNotNull(routeRemark("CTDD1", "4"));
		assertEquals(16, ((Number) status("CTDD1")).intValue());
	}

	@Test
	public void dadaServletCancelsAndQueriesOrder() throws Exception {
		String t = signIn();
		seedOrder("CTDD3", 9815, "DD");
		get("sold/receiveorder?orderno=CTDD3&ticket=" + t);
		// the dd/ methods answer DaDa's JSON as a string
		assertEquals(0, json((String) JSON.parse(get("dd/orderFormalCancel?order_id=CTDD3&cancel_reason_id=4"))).getIntValue("code"));
		JSONObject q = json((String) JSON.parse(get("dd/orderStatusQuery?order_id=CTDD3")));
		// After the cancel above, the query must report statusCode 5 inside result.
		assertEquals(q.toString(), 5, q.getJSONObject("result").getIntValue("statusCode"));
	}

	@Test
	public void noticeWithBadSignatureIsRefused() throws Exception {
		seedOrder("CTDD2", 9815, "DD");
		String reply = post("mallorder/receiveOrderStatus", "{\"client_id\":\"1\",\"order_id\":\"CTDD2\",\"order_status\":4,\"update_time\":1900000000,\"signature\":\"0123\"}",
				"application/json");
		assertEquals("fail", reply.trim().replace("\"", ""));
		// No route row and the seeded status 3 together show that the refused notice was not
		// applied.
		assertNull(one("select REMARK from t_mall_orderdeliver_record where ORDER_NO='CTDD2'"));
		assertEquals(3, ((Number) status("CTDD2")).intValue());
	}
}
