/*
 * Tests the MT courier flow. mtCreateByCoordinates creates a delivery task whose MTPEISONGID is
 * stored in t_mall_preposition. The stub at port 18109 is then told to post a status notice to
 * this server's OrderStatusCallback. A notice signed with meituan.otherSecret must set status 16
 * on both the order and its main order. A notice with any other secret must be refused with code 1
 * and leave status 3. A refund on a front-warehouse order must leave the stub's task at status 99.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.conf.GlobalConfig;

/** Meituan delivery (preposition): a delivery task for an order, and Meituan's signed status notices. */
public class PrepositionTest extends CourierTestBase {

	private static String deliver(String peisongId, String secret) throws Exception {
		// Asks the stub to send status 50 for the task, signed with the given secret; the callback
		// URL is encoded so it stays one query parameter, and callers read code from what this
		// returns.
		return stub(18109, "/stub/notify?status=50&mt_peisong_id=" + peisongId + "&secret=" + secret + "&callback="
				+ URLEncoder.encode(base + "preposition/OrderStatusCallback", "UTF-8"), null);
	}

	@Test
	public void taskIsCreatedAndDeliveredNoticeCompletesOrder() throws Exception {
		seedOrder("CTMT1", 9820, "MT");
		sql("delete from t_mall_preposition where ORDERID='CTMT1'");
		// With quotes stripped, the answer must be exactly 0.
		assertEquals("0", get("preposition/mtCreateByCoordinates?orderid=CTMT1").trim().replace("\"", ""));
		String peisongId = (String) one("select MTPEISONGID from t_mall_preposition where ORDERID='CTMT1'");
		assertNotNull(peisongId);

		JSONObject r = json(deliver(peisongId, GlobalConfig.get().getString("meituan.otherSecret")));
		assertEquals(r.toString(), 0, r.getIntValue("code"));
		// The status-50 notice must move the order from 3 to 16, and the main order as well.
		assertEquals(16, ((Number) status("CTMT1")).intValue());
		assertEquals(16, ((Number) one("select STATUS from t_mall_order_main where ORDER_MAIN_NO='CTMT1M'")).intValue());
	}

	/** A refund asked for an order of a front warehouse (t_sys_kw.ISPREPOSITION 1) cancels its delivery task. */
	@Test
	public void refundOfAFrontWarehouseOrderCancelsItsTask() throws Exception {
		seedOrder("CTMT3", 9820, "MT");
		sql("replace into t_sys_kw(KW_ID,KW_NAME,ISPREPOSITION) values('CT-KWF','CT front warehouse','1')");
		// DC_ID ties the order to the front warehouse; the main order's TOTAL_AMOUNT of 20 matches
		// the refund amount TK_JE=20 below.
		sql("update t_mall_order set DC_ID='CT-KWF' where ORDER_NO='CTMT3'");
		sql("update t_mall_order_main set TOTAL_AMOUNT=20 where ORDER_MAIN_NO='CTMT3M'");
		sql("delete from t_mall_preposition where ORDERID='CTMT3'");
		get("preposition/mtCreateByCoordinates?orderid=CTMT3");
		String peisongId = (String) one("select MTPEISONGID from t_mall_preposition where ORDERID='CTMT3'");
		get("sold/apply_tk?ticket=" + signIn() + "&ORDER_MAIN_NO=CTMT3M&ORDER_NO=CTMT3&TK_JE=20&REFUND_ORDER_TYPE=2");
		assertEquals(99, json(stub(18109, "/stub/orders", null)).getJSONObject(peisongId).getIntValue("status"));
	}

	@Test
	public void noticeWithBadSignatureIsRefused() throws Exception {
		seedOrder("CTMT2", 9820, "MT");
		sql("delete from t_mall_preposition where ORDERID='CTMT2'");
		get("preposition/mtCreateByCoordinates?orderid=CTMT2");
		String peisongId = (String) one("select MTPEISONGID from t_mall_preposition where ORDERID='CTMT2'");
		// Same notice as the passing case, but signed with a secret that differs from the
		// configured one.
		JSONObject r = json(deliver(peisongId, "wrong-secret"));
		assertEquals(1, r.getIntValue("code"));
		assertTrue(r.toString(), r.getString("error").length() > 0);
		// A refused notice leaves the seeded status 3.
		assertEquals(3, ((Number) status("CTMT2")).intValue());
	}
}
