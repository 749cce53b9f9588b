/*
 * Shared fixture for the SOLDT tests. seedOrder rebuilds one paid main order with two sub-orders,
 * plus its channel, courier, product line and payment. removeSoldRows deletes what the tests may
 * leave once a subclass's tests finish. Rows are found by the SOLDT prefix on order numbers and
 * ids, or by the fixed channel, courier, area and customer ids the fixture uses.
 */
package com.mirifen.sold;

import org.junit.AfterClass;

import com.mirifen.ServerTestBase;

/** Orders of the sales part (ids SOLDT...), put in before each test. */
public abstract class SoldTestBase extends ServerTestBase {

	/**
	 * Static, so it runs once after all tests of each subclass rather than after each test.
	 */
	@AfterClass
	public static void removeSoldRows() throws Exception {
		// Child rows of SOLDT-MC main orders are found through t_mall_order_main, so they must go
		// before the main rows are deleted, or the subquery would match nothing.
		for (String t : new String[] { "t_mall_order", "t_mall_order_product", "t_mall_order_group_product", "t_mall_order_pay", "t_mall_refund", "t_mall_refund_pay_detail" })
			sql("delete from " + t + " where ORDER_MAIN_NO in (select ORDER_MAIN_NO from t_mall_order_main where CHANNEL_ORDER_NO like 'SOLDT-MC%')");
		sql("delete from t_mall_order_main where CHANNEL_ORDER_NO like 'SOLDT-MC%'");
		sql("delete from t_sys_area where AREA_ID=99013");
		// Main order first is fine here, because these tables carry the SOLDT prefix in their own
		// ORDER_MAIN_NO.
		for (String t : new String[] { "t_mall_order_main", "t_mall_order", "t_mall_order_product", "t_mall_order_group_product", "t_mall_order_pay",
				"t_mall_order_update_history", "t_mall_order_active_message" })
			sql("delete from " + t + " where ORDER_MAIN_NO like 'SOLDT%'");
		sql("delete from t_mall_channel where CHANNEL_ID in (9901,9904,9905)");
		sql("delete from t_mall_order_express_push where REMARK like 'SOLDT%'");
		sql("delete from t_mall_customer where CUSTOMER_ID='SOLDTC1'");
		sql("delete from t_mall_deliver where DELIVER_ID=9901");
		// Product-keyed tables are matched by the SOLDTPRO prefix instead of an order number.
		for (String t : new String[] { "t_sys_product", "t_sys_product_erp", "t_mall_order_sold_detail", "t_mall_order_pickup_detail", "t_mall_order_pickup_detail_count" })
			sql("delete from " + t + " where PRO_ID like 'SOLDTPRO%'");
		sql("delete from t_mall_order_import_record where IMPORT_NO like 'SOLDT%'");
		sql("delete from t_sys_product_occupy where ORDER_ID like 'SOLDT%'");
		sql("delete from t_sys_product_occupy_channel where ORDER_NO like 'SOLDT%'");
	}

	/** Main order SOLDTM1 (channel 9901, paid 2031-03-05) with sub-orders SOLDTO1a (5 x Yogurt A) and SOLDTO1b, status 3. */
	protected static void seedOrder() throws Exception {
		// Leftovers are deleted first so the plain inserts below do not collide with rows of an
		// earlier test. Import records and occupancy rows are not touched here; the tests that use
		// them clear them themselves.
		sql("delete from t_mall_order_main where ORDER_MAIN_NO like 'SOLDT%'");
		sql("delete from t_mall_order where ORDER_NO like 'SOLDT%'");
		sql("delete from t_mall_order_product where ORDER_NO like 'SOLDT%'");
		sql("delete from t_mall_order_group_product where ORDER_NO like 'SOLDT%'");
		sql("delete from t_mall_order_pay where ORDER_MAIN_NO like 'SOLDT%'");
		sql("delete from t_mall_order_update_history where ORDER_MAIN_NO like 'SOLDT%'");
		sql("delete from t_mall_order_active_message where ORDER_MAIN_NO like 'SOLDT%'");
		// replace into keeps a single channel row and a single courier row however often this
		// runs. The courier's ORDER_INTERFACE_FLAG is the DELIVER_FLAG the deliver test sends.
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,STATUS) values(9901,'SoldTest channel',1,1)");
		sql("replace into t_mall_deliver(DELIVER_ID,DELIVER_NAME,STATUS,ORDER_INTERFACE_FLAG) values('9901','SoldTest express',1,'SOLDTFLAG')");
		// The main order is paid and at status 3, with a PAY_AMOUNT of 50.
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CUSTOMER_ID,CREATE_TIME,PAY_TIME,STATUS,PAY_AMOUNT,ORDER_CLASS,ORDER_SOURCE) values('SOLDTM1',9901,'CH-SOLDT1','SOLDTC1','2031-03-05 10:00:00','2031-03-05 10:05:00',3,50,1,'1')");
		// Both sub-orders are identical apart from the number: courier 9901, pickup one day before
		// delivery, status 3, and 25 each.
		for (String o : new String[] { "SOLDTO1a", "SOLDTO1b" })
			sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_ADDR,DELIVER_DATE,PICKUP_TIME,DELIVER_ID,DELIVER_NAME,STATUS,PAY_AMOUNT,DC_ID,REMARK) values(?,'SOLDTM1','Zhang San','13999019901','Road 9','2031-03-07','2031-03-06','9901','SoldTest express',3,25,'3154474960186441723','old')", o);
		// Only SOLDTO1a gets a product row, and the PRO_ID filter in the manual courier test
		// relies on that.
		sql("insert into t_mall_order_product(ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY,TOTAL_PRICE) values('SOLDTP1','SOLDTM1','SOLDTO1a','SOLDTPRO1','Yogurt A',5,5,25)");
		sql("insert into t_mall_order_pay(PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,PAYAMOUNT,CREATE_TIME,ISSUCCESS) values('SOLDTPAY1','SOLDTM1',1,'wx',50,'2031-03-05 10:05:00',1)");
	}
}
