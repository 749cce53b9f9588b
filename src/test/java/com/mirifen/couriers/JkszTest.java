/*
 * Checks the JKSZ courier. An order moved to a Shenzhen address must get a waybill starting with
 * GK and the expected DELIVER_EXP2 text on its package. A gksz/accept_routes notice with a valid
 * sign is answered 200, stored as route remark 5, and moves the order to 16 with an arrival time.
 * A sign made for another order number is answered 100 and leaves the order at 3.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.util.Encoders;

/** gklife ("gksz", flag JKSZ): an order gets gklife's waybill; gklife's signed status notices move it. */
public class JkszTest extends CourierTestBase {

	private static String sign(String orderNo) {
		// The sign is the MD5 hex of the configured jksz.server.appsecret followed by the order
		// number, falling back to YOUR_APP_SECRET when the setting is absent; it matches only if
		// the test and the server read the same configuration.
		return Encoders.md5Hex(GlobalConfig.get().getString("jksz.server.appsecret", "YOUR_APP_SECRET") + orderNo);
	}

	@Test
	public void orderGetsWaybillAndNoticesMoveIt() throws Exception {
		String t = signIn();
		seedOrder("CTGK1", 9813, "JKSZ");
		// gklife serves Shenzhen and Guangzhou (the apps of jksz.sz.* / jksz.gz.*)
		sql("update t_mall_order set CONSIGNEE_PROVINCENAME='广东省', CONSIGNEE_CITYNAME='深圳市', CONSIGNEE_AREANAME='福田区' where ORDER_NO='CTGK1'");
		JSONObject r = json(get("sold/receiveorder?orderno=CTGK1&ticket=" + t));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		assertTrue(String.valueOf(waybill("CTGK1")).startsWith("GK"));
		assertEquals("深圳福田网点", one("select DELIVER_EXP2 from t_mall_order_package where ORDER_NO='CTGK1'"));

		// The space in the time is sent as + because the query string is form-encoded by hand
		// here.
		assertEquals("200", get("gksz/accept_routes?order_no=CTGK1&status=5&time=2031-03-07+10:00:00&msg=done&sign=" + sign("CTGK1")).trim());
		assertNotNull(routeRemark("CTGK1", "5"));
		assertEquals(16, ((Number) status("CTGK1")).intValue());
		assertNotNull(one("select ARRIVED_TIME from t_mall_order where ORDER_NO=?", "CTGK1"));
	}

	@Test
	public void noticeWithBadSignatureIsRefused() throws Exception {
		seedOrder("CTGK2", 9813, "JKSZ");
		// The sign is computed for CTGK1 while order_no is CTGK2, so the hash cannot match the
		// order in the notice.
		assertEquals("100", get("gksz/accept_routes?order_no=CTGK2&status=5&time=2031-03-07+10:00:00&msg=done&sign=" + sign("CTGK1")).trim());
		assertNull(one("select REMARK from t_mall_orderdeliver_record where ORDER_NO='CTGK2'"));
		assertEquals(3, ((Number) status("CTGK2")).intValue());
	}
}
