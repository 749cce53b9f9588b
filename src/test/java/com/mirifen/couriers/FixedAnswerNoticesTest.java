/*
 * Tests three notice paths, each on its own seeded order. Two HTTP notice endpoints must answer
 * fixed strings while the order keeps the status 3 that seedOrder writes. The BDWM push handler
 * must refuse a literal sign and then accept one built from the app id and key, moving the order
 * and writing a route row. The cancel test creates an order on the stub at port 18101 and stores
 * the returned id as the waybill. It then checks that the stub's own copy of that order ends at
 * status 3.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.common.GlobalLogics;
import com.mirifen.service.bdwmExpress.BdwmUtil;

/**
 * YuanTong and Ludada: their notice endpoints answer fixed values and change no order. Baidu logistics:
 * its delivery pushes move an order only when signed with the app's key, and a cancel reaches its order.
 */
public class FixedAnswerNoticesTest extends CourierTestBase {

	@Test
	public void noticesAreAnsweredWithoutTouchingOrders() throws Exception {
		seedOrder("CTYT1", 9821, "YTKD");
		assertEquals("100", post("yuantongexpress/accept_routes", "logistics_interface=<x/>", null).trim());
		assertEquals("false", post("ludada/back_route", "order_no=CTYT1&status=5", null).trim());
		// Still 3, the seeded status, so neither notice changed the order.
		assertEquals(3, ((Number) status("CTYT1")).intValue());
	}

	@Test
	public void bdwmPushMovesTheOrderOnlyWhenSigned() throws Exception {
		seedOrder("CTBD1", 9831, "BDWM");
		// Seconds since the epoch; confirm, pickup and push times share this one value.
		long now = System.currentTimeMillis() / 1000;
		JSONObject push = new JSONObject();
		push.put("order_id", 626001);
		push.put("out_order_id", "CTBD1");
		push.put("confirm_time", now);
		push.put("pickup_time", now);
		push.put("push_time", now);
		push.put("delivery_name", "Zhao");
		push.put("delivery_phone", "13900000007");
		push.put("app_id", BdwmUtil.app_id);
		// A literal sign must give error_no 1, leave status 3 and write no route row.
		push.put("sign", "BAD");
		assertEquals("1", json(GlobalLogics.getBaiduwaimaiLogic().notifyExpressInfo(push.toJSONString())).getString("error_no"));
		assertEquals(3, ((Number) status("CTBD1")).intValue());
		assertNull(one("select ORDER_NO from t_mall_orderdeliver_record where ORDER_NO='CTBD1'"));

		// Only the sign changes between the two calls, so it alone decides the outcome.
		push.put("sign", BdwmUtil.generateSign(push, BdwmUtil.app_id, BdwmUtil.app_key));
		assertEquals("0", json(GlobalLogics.getBaiduwaimaiLogic().notifyExpressInfo(push.toJSONString())).getString("error_no"));
		assertEquals(10, ((Number) status("CTBD1")).intValue());
		assertNotNull(one("select ORDER_NO from t_mall_orderdeliver_record where ORDER_NO='CTBD1'"));
	}

	@Test
	public void bdwmCancelReachesTheOrderByItsLongId() throws Exception {
		seedOrder("CTBD2", 9831, "BDWM");
		// The stub's create answer carries the id under result.order_id; storing it as WAYBILL_NO
		// lets the cancel address that stub order.
		String id = json(stub(18101, "/order/create", "{\"out_order_id\":\"CTBD2\"}")).getJSONObject("result").getString("order_id");
		sql("update t_mall_order set WAYBILL_NO=? where ORDER_NO='CTBD2'", id);
		GlobalLogics.getBaiduwaimaiLogic().cancelOrder("CTBD2", "1", "");
		// /stub/orders returns the stub's orders keyed by id.
		assertEquals(3, json(stub(18101, "/stub/orders", null)).getJSONObject(id).getIntValue("status"));
	}
}
