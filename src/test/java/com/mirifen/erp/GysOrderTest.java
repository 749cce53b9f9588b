/*
 * Tests purchase-order endpoints for supplier 78001's materials. orderMaterials clears the
 * supplier's orders and creates one from DATA, written as material@count, then returns its id.
 * Order lines and payments are deleted before the orders they point to. The base order sums to 10
 * × 2.5 + 100 × 0.5 = 75. The payment tests upsert the BUDGET row before paying, and the asserts
 * read sums from pay_all or rows by SQL.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Purchase orders: ordering two materials of one supplier makes one order priced from the materials; a payment within the budget is recorded and counted once done. */
public class GysOrderTest extends ErpSeed {

	/**
	 * Key of the budget row the payment tests write with replace into.
	 */
	static final String BUDGET = "3043922052855098181";

	/**
	 * With the supplier's orders cleared, the single ORDER_ID read back is the new order.
	 */
	static String orderMaterials(String t) throws Exception {
		sql("delete from t_sys_order_product where ORDER_ID in (select ORDER_ID from t_sys_order where GYS_ID='78001')");
		sql("delete from t_sys_order_pay where ORDER_ID in (select ORDER_ID from t_sys_order where GYS_ID='78001')");
		sql("delete from t_sys_order where GYS_ID='78001'");
		assertEquals("true", get("gysorder/create_wl?ticket=" + t + "&DATA=78101@10,78102@100"));
		return (String) one("select ORDER_ID from t_sys_order where GYS_ID='78001'");
	}

	@Test
	public void orderIsSplitByMaterialPricedAndEdited() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		String order = orderMaterials(t);
		JSONObject single = json(get("gysorder/get_single?ticket=" + t + "&ORDER_ID=" + order));
		assertEquals("ET Supplier", single.getString("GYS_NAME"));
		// 75.0 is 10 × 2.5 for milk plus 100 × 0.5 for cups.
		assertEquals(75.0, single.getDoubleValue("SUM_PRICE"), 0.001);
		JSONArray lines = JSONArray.parseArray(get("gysorder/get_order_product?ticket=" + t + "&ORDER_ID=" + order));
		assertEquals(2, lines.size());
		assertEquals(1, json(get("gysorder/get_all_page_list?ticket=" + t + "&GYS_ID=78001")).getIntValue("ROWS_COUNT"));

		// editing a line reprices the order: 20 x 3 + 100 x 0.5 + freight 5
		assertEquals("true", get("gysorder/update_new?ticket=" + t + "&ORDER_ID=" + order + "&SEND_PRICE=5&PRO_VALUES=78101@20@3@0.13"));
		// Only the milk line is sent, yet 115 = 20 × 3 + 100 × 0.5 + 5, so the cup line is kept
		// unchanged.
		assertEquals(115.0, json(get("gysorder/get_single?ticket=" + t + "&ORDER_ID=" + order)).getDoubleValue("SUM_PRICE"), 0.001);

		// the same materials can be ordered again: a second order with its own lines
		assertEquals("true", get("gysorder/create_wl?ticket=" + t + "&DATA=78101@4"));
		// The second create makes a new order rather than merging.
		assertEquals(2, json(get("gysorder/get_all_page_list?ticket=" + t + "&GYS_ID=78001")).getIntValue("ROWS_COUNT"));
		// There are 3 lines: 2 from the first order and 1 from the second.
		assertEquals("3", String.valueOf(one("select count(*) from t_sys_order_product p join t_sys_order o on o.ORDER_ID=p.ORDER_ID where o.GYS_ID='78001'")));
	}

	@Test
	public void paymentNeedsBudgetAndCountsOnceDone() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		String order = orderMaterials(t);
		// A budget of 20 is set up against a payment of 30.
		sql("replace into t_sys_finance_budget(BUDGET_ID,BUDGET_NAME,BUDGET_LEVEL,NOW_BUDGET_COUNT,OCCUPY_COUNT) values(?,'purchase',2,20,0)", BUDGET);
		// With a budget of 20, a payment of 30 answers "5". A non-numeric price answers "9".
		assertEquals("5", get("gysorder/pay_create?ticket=" + t + "&ORDER_ID=" + order + "&PAY_PRICE=30&CREATE_TIME=2026-12-01"));
		assertEquals("9", get("gysorder/pay_create?ticket=" + t + "&ORDER_ID=" + order + "&PAY_PRICE=abc&CREATE_TIME=2026-12-01"));
		// Neither refused attempt stored a payment.
		assertEquals("0", String.valueOf(one("select count(*) from t_sys_order_pay where ORDER_ID=?", order)));

		sql("update t_sys_finance_budget set NOW_BUDGET_COUNT=100 where BUDGET_ID=?", BUDGET);
		// Raising the budget to 100 lets the same payment through with "1".
		assertEquals("1", get("gysorder/pay_create?ticket=" + t + "&ORDER_ID=" + order + "&PAY_PRICE=30&CREATE_TIME=2026-12-01"));
		String pay = (String) one("select PAY_ID from t_sys_order_pay where ORDER_ID=?", order);
		// A payment not yet marked done leaves the whole 75 unpaid.
		assertEquals(75.0, json(get("gysorder/pay_all?ticket=" + t + "&ORDER_ID=" + order)).getDoubleValue("ORDER_SUM_PAY_NOT"), 0.001);
		assertEquals("true", get("gysorder/pay_done?ticket=" + t + "&PAY_ID=" + pay));
		JSONObject paid = json(get("gysorder/pay_all?ticket=" + t + "&ORDER_ID=" + order));
		assertEquals(30.0, paid.getDoubleValue("ORDER_SUM_PAY_DONE"), 0.001);
		// 45 = 75 - 30 once the payment is done.
		assertEquals(45.0, paid.getDoubleValue("ORDER_SUM_PAY_NOT"), 0.001);
	}

	/** An order of 50.1 paid as 0.2 and 49.9 counts as paid once both are done. */
	@Test
	public void orderPaidInDecimalPartsIsPaid() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		String order = orderMaterials(t);
		sql("replace into t_sys_finance_budget(BUDGET_ID,BUDGET_NAME,BUDGET_LEVEL,NOW_BUDGET_COUNT,OCCUPY_COUNT) values(?,'purchase',2,100,0)", BUDGET);
		// Only milk changes, to 1 × 0.1. The cups still add 100 × 0.5, giving 50.1.
		assertEquals("true", get("gysorder/update_new?ticket=" + t + "&ORDER_ID=" + order + "&PRO_VALUES=78101@1@0.1@0"));
		// Each pass creates one payment and marks done the one whose PAYDONE_TIME is still null.
		for (String price : new String[] { "0.2", "49.9" }) {
			assertEquals("1", get("gysorder/pay_create?ticket=" + t + "&ORDER_ID=" + order + "&PAY_PRICE=" + price + "&CREATE_TIME=2026-12-01"));
			get("gysorder/pay_done?ticket=" + t + "&PAY_ID=" + one("select PAY_ID from t_sys_order_pay where ORDER_ID=? and PAYDONE_TIME is null", order));
		}
		// 0.2 + 49.9 must reach the 50.1 total for PAY_DONE to become 1.
		assertEquals("1", String.valueOf(one("select PAY_DONE from t_sys_order where ORDER_ID=?", order)));
	}

	@Test
	public void editedMemoMayHoldAQuote() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		String order = orderMaterials(t);
		// %27 decodes to a quote and + to a space, so the stored memo holds an apostrophe.
		assertEquals("true", get("gysorder/update_new?ticket=" + t + "&ORDER_ID=" + order + "&MEMO=Tom%27s+dock&PRO_VALUES=78101@10@2.5@0"));
		assertEquals("Tom's dock", one("select MEMO from t_sys_order where ORDER_ID=?", order));
	}
}
