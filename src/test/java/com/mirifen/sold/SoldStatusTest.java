/*
 * Drives the sold/ order-status endpoints over HTTP against one seeded main order with two
 * sub-orders, then reads the database directly to check what changed. Each test signs in for a
 * ticket, calls seedOrder to rebuild the SOLDT fixture at status 3, adjusts statuses or occupancy
 * rows with raw SQL, and calls one endpoint. It then asserts on the endpoint's reply text or JSON
 * and on the rows written. The status and mainStatus helpers read back sub-order and main-order
 * statuses so the tests can compare them with the integer codes they set.
 */
package com.mirifen.sold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The order status changes sold/ offers: confirm (update_status), deliver (update_order_status), complete (express_update_3_batch_input), cancel (cancelOrder). */
public class SoldStatusTest extends SoldTestBase {

	/**
	 * Reads one sub-order's STATUS. assertEquals(3, status(...)) boxes 3 as an Integer, so these
	 * checks pass only when the query result is an Integer. The count(*) checks use 0L and 2L
	 * instead.
	 */
	private static Object status(String orderNo) throws Exception {
		return one("select STATUS from t_mall_order where ORDER_NO=?", orderNo);
	}

	/**
	 * Always reads SOLDTM1, the only main order seedOrder creates.
	 */
	private static Object mainStatus() throws Exception {
		return one("select STATUS from t_mall_order_main where ORDER_MAIN_NO='SOLDTM1'");
	}

	@Test
	public void confirmMovesSubOrdersAndTheMainOrderFollowsWhenAllAgree() throws Exception {
		String t = signIn();
		seedOrder();
		// Both sub-orders and the main order start at 2, so OLD_STATUS=2 in the requests below
		// matches the stored status.
		sql("update t_mall_order set STATUS=2 where ORDER_MAIN_NO='SOLDTM1'");
		sql("update t_mall_order_main set STATUS=2 where ORDER_MAIN_NO='SOLDTM1'");
		assertEquals("true", get("sold/update_status?ticket=" + t + "&ORDER_NO=SOLDTO1a&OLD_STATUS=2&NEW_STATUS=3"));
		assertEquals(3, status("SOLDTO1a"));
		// The main order stays at 2 because SOLDTO1b is still at 2. It moves only once every
		// sub-order holds the new status.
		assertEquals(2, mainStatus());
		assertEquals("true", get("sold/update_status?ticket=" + t + "&ORDER_NO=SOLDTO1b&OLD_STATUS=2&NEW_STATUS=3"));
		assertEquals(3, mainStatus());
		// The second move writes a history row with UPDATE_TYPE 1, storing the old and new status
		// as text.
		assertEquals("2", one("select OLD_VALUE from t_mall_order_update_history where ORDER_NO='SOLDTO1b' and UPDATE_TYPE=1"));
		assertEquals("3", one("select NEW_VALUE from t_mall_order_update_history where ORDER_NO='SOLDTO1b' and UPDATE_TYPE=1"));
	}

	@Test
	public void aMoveFromAStatusTheOrderDoesNotHoldIsRefused() throws Exception {
		String t = signIn();
		seedOrder();
		// The seeded status is 3, so the claimed OLD_STATUS of 2 does not match: the reply is
		// "false", the status stays 3 and no history row is written.
		assertEquals("false", get("sold/update_status?ticket=" + t + "&ORDER_NO=SOLDTO1a&OLD_STATUS=2&NEW_STATUS=10"));
		assertEquals(3, status("SOLDTO1a"));
		assertEquals(0L, one("select count(*) from t_mall_order_update_history where ORDER_MAIN_NO='SOLDTM1'"));
	}

	@Test
	public void deliverMarksTheDaysPaidOrdersOfTheCourierAsSent() throws Exception {
		String t = signIn();
		seedOrder();
		// Status 1 keeps SOLDTO1b out of the delivery run, because only paid orders are sent.
		sql("update t_mall_order set STATUS=1 where ORDER_NO='SOLDTO1b'");
		// DELIVER_FLAG is the ORDER_INTERFACE_FLAG that seedOrder gives courier 9901, and THRQ is
		// the seeded pickup day.
		assertEquals("true", get("sold/update_order_status?ticket=" + t + "&DELIVER_FLAG=SOLDTFLAG&THRQ=2031-03-06"));
		assertEquals(10, status("SOLDTO1a"));
		assertNotNull(one("select DELIVED_TIME from t_mall_order where ORDER_NO='SOLDTO1a'"));
		assertEquals(1, status("SOLDTO1b"));
		// One sub-order is still unsent, so the main order keeps status 3.
		assertEquals(3, mainStatus());
		// Once SOLDTO1b is paid again, a second run sends it too, and only then does the main
		// order reach 10.
		sql("update t_mall_order set STATUS=3 where ORDER_NO='SOLDTO1b'");
		get("sold/update_order_status?ticket=" + t + "&DELIVER_FLAG=SOLDTFLAG&THRQ=2031-03-06");
		assertEquals(10, mainStatus());
	}

	@Test
	public void onlyAnUnpaidOrderIsCancelled() throws Exception {
		String t = signIn();
		seedOrder();
		// The seeded order is paid (status 3), so cancelling is refused. An unknown main order
		// number is refused as well.
		assertEquals("false", get("sold/cancelOrder?ticket=" + t + "&orderMainNo=SOLDTM1&cancelReason=late"));
		assertEquals(3, mainStatus());
		assertEquals("false", get("sold/cancelOrder?ticket=" + t + "&orderMainNo=SOLDT-NONE&cancelReason=late"));
		// Refused cancels leave no reason behind.
		assertNull(one("select CANCEL_REASON from t_mall_order_main where ORDER_MAIN_NO='SOLDTM1'"));
		sql("update t_mall_order set STATUS=1 where ORDER_MAIN_NO='SOLDTM1'");
		sql("update t_mall_order_main set STATUS=1 where ORDER_MAIN_NO='SOLDTM1'");
		// With all statuses at 1 the cancel succeeds: the main order and its sub-orders drop to 0,
		// and each sub-order gets the reason.
		assertEquals("true", get("sold/cancelOrder?ticket=" + t + "&orderMainNo=SOLDTM1&cancelReason=late"));
		assertEquals(0, mainStatus());
		assertEquals(0, status("SOLDTO1b"));
		assertEquals("late", one("select CANCEL_REASON from t_mall_order where ORDER_NO='SOLDTO1a'"));
		// The cancel is logged as one history row of UPDATE_TYPE 4, whose ORDER_NO joins the
		// sub-order numbers with commas.
		assertEquals("SOLDTO1a,SOLDTO1b", one("select ORDER_NO from t_mall_order_update_history where ORDER_MAIN_NO='SOLDTM1' and UPDATE_TYPE=4"));
	}

	@Test
	public void movingATmallOrderBackBeforePaymentUnbindsItsImportRecord() throws Exception {
		String t = signIn();
		seedOrder();
		sql("delete from t_mall_order_import_record where IMPORT_NO like 'SOLDT%'");
		// Both import records point at the same channel order and at SOLDTM1. Only IMPORT_NO and
		// CHANNEL_ID vary between them.
		String imp = "insert into t_mall_order_import_record(IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,ORDER_MAIN_NO,IMP_STATUS) values(?,?,'CH-SOLDT1','SOLDTM1',1)";
		sql(imp, "SOLDTI9", 9);
		sql(imp, "SOLDTI1", 9901);
		// While the main order is on channel 9901, moving back to 1 leaves the channel-9901 record
		// linked.
		assertEquals("true", get("sold/update_status?ticket=" + t + "&ORDER_NO=SOLDTO1a&OLD_STATUS=3&NEW_STATUS=1"));
		assertEquals("other channels keep the link", "SOLDTM1", one("select ORDER_MAIN_NO from t_mall_order_import_record where IMPORT_NO='SOLDTI1'"));
		// The main order is switched to channel 9. A forward move (1 to 5) still keeps the
		// channel-9 record linked.
		sql("update t_mall_order_main set CHANNEL_ID=9 where ORDER_MAIN_NO='SOLDTM1'");
		assertEquals("true", get("sold/update_status?ticket=" + t + "&ORDER_NO=SOLDTO1a&OLD_STATUS=1&NEW_STATUS=5"));
		assertEquals("SOLDTM1", one("select ORDER_MAIN_NO from t_mall_order_import_record where IMPORT_NO='SOLDTI9'"));
		assertEquals("true", get("sold/update_status?ticket=" + t + "&ORDER_NO=SOLDTO1a&OLD_STATUS=5&NEW_STATUS=1"));
		// A move back to 1 clears the link to an empty string, not null, and keeps
		// CHANNEL_ORDER_NO.
		assertEquals("", one("select ORDER_MAIN_NO from t_mall_order_import_record where IMPORT_NO='SOLDTI9'"));
		assertEquals("CH-SOLDT1", one("select CHANNEL_ORDER_NO from t_mall_order_import_record where IMPORT_NO='SOLDTI9'"));
	}

	@Test
	public void batchCompletionMovesTheMainOrderOnlyWhenNoOtherSubOrderIsStillOnItsWay() throws Exception {
		String t = signIn();
		seedOrder();
		// The batch endpoint replies with JSON, and an empty ERR means every listed order was
		// moved.
		assertEquals("", json(get("sold/express_update_3_batch_input?ticket=" + t + "&ORDER_NOS=SOLDTO1a&NEW_STATUS=16")).getString("ERR"));
		assertEquals(16, status("SOLDTO1a"));
		assertNotNull(one("select COMPLETE_TIME from t_mall_order where ORDER_NO='SOLDTO1a'"));
		// SOLDTO1b is still at 3, so the main order neither completes nor gets a COMPLETE_TIME.
		assertEquals(3, mainStatus());
		get("sold/express_update_3_batch_input?ticket=" + t + "&ORDER_NOS=SOLDTO1b&NEW_STATUS=16");
		assertEquals(16, status("SOLDTO1b"));
		assertEquals(16, mainStatus());
		assertNotNull(one("select COMPLETE_TIME from t_mall_order_main where ORDER_MAIN_NO='SOLDTM1'"));
	}

	@Test
	public void cancellingASubOrderFreesItsStockAlsoInTheChannelOccupancy() throws Exception {
		String t = signIn();
		seedOrder();
		// Occupancy rows are not reset by seedOrder, so the test clears and rebuilds them itself:
		// one row per sub-order in each table, with 5 units each.
		sql("delete from t_sys_product_occupy where ORDER_ID like 'SOLDT%'");
		sql("delete from t_sys_product_occupy_channel where ORDER_NO like 'SOLDT%'");
		for (String o : new String[] { "SOLDTO1a", "SOLDTO1b" }) {
			sql("insert into t_sys_product_occupy(OCCUPY_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_ID,ORDER_MAIN_NO) values(?,'SOLDTPRO1','2031-03-06',5,?,'SOLDTM1')", "SOLDTOC" + o, o);
			sql("insert into t_sys_product_occupy_channel(OCCUPY_CHANNEL_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_NO,ORDER_MAIN_NO) values(?,'SOLDTPRO1','2031-03-06',5,?,'SOLDTM1')", "SOLDTOC" + o, o);
		}
		// Cancelling here goes through update_status with NEW_STATUS 0 rather than cancelOrder,
		// and it affects only SOLDTO1a.
		assertEquals("true", get("sold/update_status?ticket=" + t + "&ORDER_NO=SOLDTO1a&OLD_STATUS=3&NEW_STATUS=0"));
		assertEquals(0, status("SOLDTO1a"));
		assertNotNull(one("select CANCEL_TIME from t_mall_order where ORDER_NO='SOLDTO1a'"));
		// group_concat leaves only SOLDTO1b, so SOLDTO1a's rows are gone from both occupancy
		// tables while its sibling's remain.
		assertEquals("SOLDTO1b", one("select group_concat(ORDER_ID) from t_sys_product_occupy where ORDER_ID like 'SOLDT%'"));
		assertEquals("SOLDTO1b", one("select group_concat(ORDER_NO) from t_sys_product_occupy_channel where ORDER_NO like 'SOLDT%'"));
	}

	/** meiyu_get_fh_all marks the courier's paid orders of the delivery day (PSRQ) sent; a day that is only their pickup day moves none. */
	@Test
	public void allOrdersOfACourierOnADeliveryDayAreMarkedSent() throws Exception {
		String t = signIn();
		seedOrder();
		// The seeded pickup day is a day before the delivery day, so asking for the pickup day
		// finds nothing: "false", and the status stays 3.
		assertEquals("false", get("sold/meiyu_get_fh_all?ticket=" + t + "&DELIVER_ID=9901&PSRQ=2031-03-06"));
		assertEquals(3, status("SOLDTO1a"));
		assertEquals("true", get("sold/meiyu_get_fh_all?ticket=" + t + "&DELIVER_ID=9901&PSRQ=2031-03-07"));
		assertEquals(10, status("SOLDTO1a"));
		assertEquals(10, status("SOLDTO1b"));
		assertEquals(10, mainStatus());
	}

	/** meiyu_update_wl_manual moves COUNT of the courier's orders of the pickup day that fit the filters (here PRO_ID), or the listed ORDER_NOS. */
	@Test
	public void manualCourierChangeMovesTheCountOfFittingOrdersOrTheListedOnes() throws Exception {
		String t = signIn();
		seedOrder();
		// SPEC 1 on both sub-orders makes each of them fit the SPEC filter in the request.
		sql("update t_mall_order set SPEC=1 where ORDER_MAIN_NO='SOLDTM1'");
		String move = "sold/meiyu_update_wl_manual?ticket=" + t + "&THRQ=2031-03-06&OLD_DELIVER_ID=9901&NEW_DELIVER_NAME=Other&SPEC=1";
		// COUNT=1 moves exactly one fitting order, and the reply is the number moved, as text.
		assertEquals("1", get(move + "&NEW_DELIVER_ID=9902&COUNT=1"));
		assertEquals("SOLDTO1a", one("select group_concat(ORDER_NO) from t_mall_order where ORDER_MAIN_NO='SOLDTM1' and DELIVER_ID=9902"));
		// Only SOLDTO1a has a SOLDTPRO1 product row, and it already sits on 9902 rather than
		// OLD_DELIVER_ID 9901, so nothing fits and the reply is "0".
		assertEquals("0", get(move + "&NEW_DELIVER_ID=9902&COUNT=5&PRO_ID=SOLDTPRO1"));
		// Listed ORDER_NOS win over both COUNT and the old-courier filter: both orders move,
		// including SOLDTO1a from 9902.
		assertEquals("2", get(move + "&NEW_DELIVER_ID=9903&COUNT=1&ORDER_NOS=SOLDTO1a,SOLDTO1b"));
		assertEquals(2L, one("select count(*) from t_mall_order where ORDER_MAIN_NO='SOLDTM1' and DELIVER_ID=9903"));
	}

	/** A new delivery day (express_update_by_edit_5_psrq) moves the order's stock occupancy to the new pickup day, also in the channel occupancy. */
	@Test
	public void aNewDeliveryDayMovesTheOccupancyAlsoInTheChannelOccupancy() throws Exception {
		String t = signIn();
		seedOrder();
		// Puts the seeded channel's PRO_INVENTORY at 0 and PRO_OCCUPY at 1 before the move.
		sql("update t_mall_channel set PRO_INVENTORY=0, PRO_OCCUPY=1 where CHANNEL_ID=9901");
		// Area 99013 under city 99012 is the area the sub-order is given below. removeSoldRows
		// deletes it after the class.
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID) values(99013,'SoldTArea',99012)");
		sql("update t_mall_order set CONSIGNEE_AREAID=99013, SPEC=1 where ORDER_NO='SOLDTO1a'");
		sql("delete from t_sys_product_occupy where ORDER_ID like 'SOLDT%'");
		sql("delete from t_sys_product_occupy_channel where ORDER_NO like 'SOLDT%'");
		sql("insert into t_sys_product_occupy(OCCUPY_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_ID,ORDER_MAIN_NO) values('SOLDTOC1','SOLDTPRO1','2031-03-06',5,'SOLDTO1a','SOLDTM1')");
		sql("insert into t_sys_product_occupy_channel(OCCUPY_CHANNEL_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_NO,ORDER_MAIN_NO) values('SOLDTOC1','SOLDTPRO1','2031-03-06',5,'SOLDTO1a','SOLDTM1')");
		// RESULT 1 in the JSON reply marks a successful change of the delivery day.
		assertEquals(1, json(get("sold/express_update_by_edit_5_psrq?ticket=" + t + "&ORDER_NO=SOLDTO1a&PSRQ=2031-03-12&updateType=single")).getIntValue("RESULT"));
		// Both occupancy tables are expected to carry the requested PSRQ as their new date.
		assertEquals("2031-03-12", one("select cast(OCCUPY_DATE as char) from t_sys_product_occupy where ORDER_ID='SOLDTO1a'"));
		assertEquals("2031-03-12", one("select cast(OCCUPY_DATE as char) from t_sys_product_occupy_channel where ORDER_NO='SOLDTO1a'"));
	}

	/** A new delivery day for the later sub-orders too (updateType=batch) moves each one's occupancy to its own new pickup day. */
	@Test
	public void aBatchNewDeliveryDayMovesTheLaterSubOrdersOccupancy() throws Exception {
		String t = signIn();
		seedOrder();
		sql("update t_mall_channel set PRO_INVENTORY=0, PRO_OCCUPY=1 where CHANNEL_ID=9901");
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID) values(99013,'SoldTArea',99012)");
		sql("update t_mall_order set CONSIGNEE_AREAID=99013, SPEC=1 where ORDER_MAIN_NO='SOLDTM1'");
		// SOLDTO1b is placed a week after SOLDTO1a, with pickup one day before delivery. Its
		// occupancy row below starts on that pickup day.
		sql("update t_mall_order set DELIVER_DATE='2031-03-14', PICKUP_TIME='2031-03-13' where ORDER_NO='SOLDTO1b'");
		sql("delete from t_sys_product_occupy where ORDER_ID like 'SOLDT%'");
		sql("insert into t_sys_product_occupy(OCCUPY_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_ID,ORDER_MAIN_NO) values('SOLDTOC2','SOLDTPRO1','2031-03-13',5,'SOLDTO1b','SOLDTM1')");
		assertEquals(1, json(get("sold/express_update_by_edit_5_psrq?ticket=" + t + "&ORDER_NO=SOLDTO1a&PSRQ=2031-03-12&updateType=batch")).getIntValue("RESULT"));
		// The expected occupancy day is read from the order's recomputed pickup day, so the last
		// check follows whatever day the batch path derives.
		String pick = (String) one("select cast(date(PICKUP_TIME) as char) from t_mall_order where ORDER_NO='SOLDTO1b'");
		assertEquals("2031-03-19", pick);
		assertEquals(pick, one("select cast(OCCUPY_DATE as char) from t_sys_product_occupy where ORDER_ID='SOLDTO1b'"));
	}

	/** A new address for the later sub-orders too (updateType=batch) gives them the carrier and warehouse the changed order got, and moves their occupancy there. */
	@Test
	public void aBatchNewAddressGivesTheLaterSubOrdersTheNewCarrierAndWarehouse() throws Exception {
		String t = signIn();
		seedOrder();
		// Gives the product TRANSPORT_TYPE 1 before the address change.
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_TYPE_ID,SORT,TRANSPORT_TYPE) values('SOLDTPRO1','Yogurt A','YA',1,0,1)");
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID) values(99013,'SoldTArea',99012)");
		sql("delete from t_sys_product_occupy where ORDER_ID like 'SOLDT%'");
		// Only SOLDTO1b gets an occupancy row, so the KW_ID check shows the batch path moving a
		// later sub-order's occupancy.
		sql("insert into t_sys_product_occupy(OCCUPY_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_ID,ORDER_MAIN_NO) values('SOLDTOC2','SOLDTPRO1','2031-03-06',5,'SOLDTO1b','SOLDTM1')");
		// Road%2010 is the URL-encoded address; the later sub-orders are changed too because
		// updateType is batch.
		assertEquals(1, json(get("sold/express_update_by_edit_4_sfsq?ticket=" + t + "&ORDER_NO=SOLDTO1a&ProvinceId=1&CityId=99012&AreaId=99013&CONSIGNEE_ADDR=Road%2010&updateType=batch")).getIntValue("RESULT"));
		// The test does not fix which carrier or warehouse is chosen. It only checks that SOLDTO1b
		// ends up with SOLDTO1a's, and that its occupancy KW_ID equals that DC_ID.
		Object dc = one("select DC_ID from t_mall_order where ORDER_NO='SOLDTO1a'");
		assertEquals(one("select DELIVER_ID from t_mall_order where ORDER_NO='SOLDTO1a'"), one("select DELIVER_ID from t_mall_order where ORDER_NO='SOLDTO1b'"));
		assertEquals(dc, one("select DC_ID from t_mall_order where ORDER_NO='SOLDTO1b'"));
		assertEquals(dc, one("select KW_ID from t_sys_product_occupy where ORDER_ID='SOLDTO1b'"));
	}
}
