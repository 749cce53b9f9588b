/*
 * Posts warehouse XML notices to the sfrep endpoints and checks the order, package, route and
 * in-order rows by SQL afterwards. The notice helper builds each outbound notice, and the outbound
 * tests seed an order through the base class before posting. The inbound test seeds its own
 * in-order product row instead. Notices are posted in sequence and the asserts read the state each
 * one leaves.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** SF warehouse (超灵送): its outbound-state notice is stored as a route; state 10 (picked up) ships the order. */
public class SfRepTest extends CourierTestBase {

	/**
	 * Values are concatenated without escaping. The waybill is "SFW" plus the order number. The
	 * status-time minute is the code's length, so "10" gives 09:02 and "2900" gives 09:04. Posting
	 * the same code twice therefore sends an identical notice.
	 */
	private static String notice(String orderNo, String code) {
		return "<request><header><warehouse>010W</warehouse><erp_order>" + orderNo + "</erp_order><waybill_no>SFW" + orderNo
				+ "</waybill_no><status_time>2031-03-07 09:0" + code.length() + ":00</status_time><status_code>" + code
				+ "</status_code><status_remark>state " + code + "</status_remark></header></request>";
	}

	@Test
	public void outboundNoticesMoveOrder() throws Exception {
		seedOrder("CTSR1", 9817, "SFREP");
		// Any state other than 10 is acknowledged with success, but the order keeps status 3.
		String reply = post("sfrep/out_rep_push", notice("CTSR1", "2900"), "text/xml");
		assertTrue(reply, reply.contains("<success>true</success>"));
		assertEquals(3, ((Number) status("CTSR1")).intValue());

		// The picked-up notice must follow the earlier one: it moves the order to 6 and writes the
		// SFW waybill to both the order and its package.
		post("sfrep/out_rep_push", notice("CTSR1", "10"), "text/xml");
		assertEquals(6, ((Number) status("CTSR1")).intValue());
		assertEquals("SFWCTSR1", waybill("CTSR1"));
		assertEquals("SFWCTSR1", one("select WAYBILL_NO from t_mall_order_package where ORDER_NO='CTSR1'"));

		// the same state told again is stored once
		post("sfrep/out_rep_push", notice("CTSR1", "10"), "text/xml");
		// Two rows are expected: one for state 2900 and one for state 10. The repeated 10 adds
		// nothing.
		assertEquals(2L, ((Number) one("select count(*) from t_mall_orderdeliver_record where ORDER_NO='CTSR1'")).longValue());
	}

	@Test
	public void inboundNoticeSetsReceivedCounts() throws Exception {
		// Deleting and reinserting resets the planned count to 10 on every run.
		sql("delete from t_sys_sf_inrep_product where IN_ID='CTIN1'");
		sql("insert into t_sys_sf_inrep_product(IN_PRO_ID,IN_ID,PRO_ID,PRO_COUNT) values('CTIN1A','CTIN1','CTPRO1',10)");
		// %s takes extra item elements. It is formatted with "" for the valid notice.
		String in = "<request><header><erp_order_num>CTIN1</erp_order_num></header><detailList><item><sku_no>CTPRO1</sku_no><qty>8</qty></item>%s</detailList></request>";
		assertTrue(post("sfrep/in_rep_push", String.format(in, ""), "text/xml").contains("<success>true</success>"));
		// The count becomes 8, not 18, so the received qty replaces the planned count.
		assertEquals(8, ((Number) one("select PRO_COUNT from t_sys_sf_inrep_product where IN_PRO_ID='CTIN1A'")).intValue());

		// an item the in-order doesn't hold makes the notice fail
		String r = post("sfrep/in_rep_push", String.format(in, "<item><sku_no>CTPRO9</sku_no><qty>1</qty></item>"), "text/xml");
		assertTrue(r, r.contains("<success>false</success>"));
	}

	@Test
	public void noticeWithEmptyRemarkMovesOrder() throws Exception {
		seedOrder("CTSR2", 9817, "SFREP");
		// The replace leaves an empty status_remark element.
		String reply = post("sfrep/out_rep_push", notice("CTSR2", "10").replace("state 10", ""), "text/xml");
		assertTrue(reply, reply.contains("<success>true</success>"));
		assertEquals(6, ((Number) status("CTSR2")).intValue());
	}
}
