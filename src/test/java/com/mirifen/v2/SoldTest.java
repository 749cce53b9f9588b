/*
 * Exercises the v2 sales endpoints: bills and bill types, sold products, and the sold-stock view
 * of a mall order. @Before signs in and removes bills named "V2 …" and type V2T, so name-filtered
 * lists see only rows the current test made. The product and mall order tests clean and seed their
 * own rows through rows() and seedBase(). Each test checks JSON answers, or the raw text where an
 * endpoint answers with plain text.
 */
package com.mirifen.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** v2 sold: a sales bill and a bill type, created and read back over HTTP. */
public class SoldTest extends V2TestBase {

	private String ticket;

	@Before
	public void seed() throws Exception {
		ticket = signIn();
		// Uses a name-prefix delete, so every bill a test creates must be named "V2 …" to be
		// cleaned up.
		sql("delete from t_sys_bill where bill_name like 'V2 %'");
		sql("delete from t_sys_bill_type where type_code='V2T'");
	}

	@Test
	public void billIsCreatedAndReadBack() throws Exception {
		assertTrue(postJson("v2_bill/createBill", ticket,
				"{\"billName\":\"V2 Bill\",\"billTime\":\"2026-12-01\",\"orderNos\":\"V2O1,V2O2\",\"fullBox\":\"6\"}").getBooleanValue("success"));
		JSONObject page = call("v2_bill/getBillList?billName=V2%20Bill", ticket).getJSONObject("data");
		// Exactly one row is only guaranteed because @Before removed earlier "V2 Bill" rows.
		assertEquals(1, page.getIntValue("ROWS_COUNT"));
		JSONObject row = page.getJSONArray("DATAS").getJSONObject(0);
		// The bill comes back with type id "12", although the request named no type.
		assertEquals("12", row.getString("bill_type_id"));
		JSONObject bill = call("v2_bill/getBillById?billId=" + row.getString("bill_id"), ticket).getJSONObject("data");
		assertEquals("V2O1,V2O2", bill.getString("orderNos"));
		assertEquals("6", bill.getString("fullBox"));
		// The creator recorded is the signed-in test user 900001.
		assertEquals("900001", bill.getString("createUser"));
	}

	@Test
	public void billOfAnOrderWithoutProductRowsStillExports() throws Exception {
		assertTrue(postJson("v2_bill/createBill", ticket,
				"{\"billName\":\"V2 Export\",\"billTime\":\"2026-12-01\",\"orderNos\":\"V2O9\",\"fullBox\":\"1\"}").getBooleanValue("success"));
		// The export is fetched with a plain get and the ticket in the query, and only its status
		// 1 is checked. Order V2O9 has no product rows, yet the export must still answer.
		assertEquals(1, json(get("v2_bill/export_tob_order_bill?billName=V2%20Export&ticket=" + ticket)).getIntValue("status"));
	}

	@Test
	public void billTypeGetsAnIdAndStartsActive() throws Exception {
		assertTrue(postJson("v2_bill/createBillType", ticket, "{\"typeCode\":\"V2T\",\"typeName\":\"V2 Type\"}").getBooleanValue("success"));
		JSONArray all = call("v2_bill/getAllBillType", ticket).getJSONArray("data");
		JSONObject type = null;
		// Scans the whole type list because the endpoint takes no filter. If V2T is missing, type
		// stays null and the next line fails with a NullPointerException.
		for (Object o : all)
			if ("V2T".equals(((JSONObject) o).getString("typeCode")))
				type = (JSONObject) o;
		// The server generates the id ending in "billType", and a new type starts with status "1".
		assertTrue(type.getString("typeId").endsWith("billType"));
		assertEquals("1", type.getString("typeStatus"));
		// An unknown bill id answers with an error message that names the id.
		assertEquals("单号:V2-none不存在", call("v2_bill/getBillById?billId=V2-none", ticket).getString("error_msg"));
	}

	/** Products made here are offered to channel orders (channel_order/get_product_erp_show). */
	@Test
	public void createdProductsAreOfferedToChannelOrders() throws Exception {
		// replace into keeps the product line row the same across runs, and products are cleared
		// by the "V2 Made" name prefix.
		rows("delete from t_sys_product where PRO_NAME like 'V2 Made%'", "replace into t_sys_product_line(PRO_TYPE_ID,PRO_TYPE) values(95901,'V2 Line')");
		for (int i = 1; i <= 2; i++)
			assertEquals("true", postJson("v2_soldProduct/create?ticket=" + ticket, "{\"PRO_TYPE\":95901,\"PRO_NAME\":\"V2 Made" + i
					+ "\",\"PRO_CODE\":\"V2M" + i + "\",\"ITEM_ID\":\"9590" + i + "\",\"PRO_TITLE\":\"t\",\"PRO_SUMMARY\":\"s\"}").trim());
		// The channel order listing is checked as raw text by containment.
		String offered = get("channel_order/get_product_erp_show?ticket=" + ticket);
		assertTrue(offered.contains("V2 Made1") && offered.contains("V2 Made2"));
	}

	@Test
	public void soldProductsAndTheMallOrderOfASalesApply() throws Exception {
		// seedBase supplies material 95102 named "V2 Yogurt", which product V2PRO1 points at.
		seedBase();
		// Mall order V2MO1 gets two packages of spec 60, and stock apply V2AP2 takes that order
		// number as its SOURCE_CODE.
		rows("delete from t_sys_product where PRO_ID='V2PRO1'",
				"insert into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME,ITEM_ID,PRO_STATE,PLATFORM_GROUP_ID) values('V2PRO1','V2PRO1','V2 Yogurt Cup','95102',1,1000)",
				"delete from t_mall_order where ORDER_NO='V2MO1'",
				"insert into t_mall_order(ORDER_NO,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_ADDR,DELIVER_DATE,DELIVER_TIME,PICKUP_TIME) values('V2MO1','V2 Buyer','139','Road 9','2026-12-09 00:00:00','9-12','2026-12-08')",
				"delete from t_mall_order_package where ORDER_NO='V2MO1'",
				"insert into t_mall_order_package(PACKAGE_ID,ORDER_NO,PACKAGE_CODE,EPEC_TYPE) values('95601','V2MO1','V2PC1',60),('95602','V2MO1','V2PC2',60)",
				"delete from t_sys_stock_apply where APPLY_ID='V2AP2'",
				"insert into t_sys_stock_apply(APPLY_ID,APPLY_TIME,KW_ID,STATUS,APPLY_TYPE,SOURCE_CODE,SOURCE_CODE_TYPE,IS_BACK,IN_OUT_TYPE) values('V2AP2','2026-12-05 10:00:00','95001',1,1,'V2MO1',1,0,2)");
		// The product row is named "V2 Yogurt Cup", but its nested item object carries the
		// material's name "V2 Yogurt".
		JSONObject page = json(get("v2_soldProduct/getProductList?PRO_NAME=V2%20Yogurt&ticket=" + ticket));
		assertEquals(1, page.getIntValue("ROWS_COUNT"));
		assertEquals("V2 Yogurt", page.getJSONArray("DATAS").getJSONObject(0).getJSONObject("item").getString("name"));

		// The apply's source order is resolved through SOURCE_CODE V2MO1. The consignee name
		// becomes contactUser, the deliver date loses its time part, boxCount counts the 2 package
		// rows and spec is their EPEC_TYPE 60.
		JSONObject order = call("v2_inventory/getSoldStockApplyById?APPLY_ID=V2AP2", ticket).getJSONObject("data").getJSONObject("sourceObj").getJSONObject("result");
		assertEquals("V2 Buyer", order.getString("contactUser"));
		assertEquals("2026-12-09", order.getString("deliverDate"));
		assertEquals(2, order.getIntValue("boxCount"));
		assertEquals(60, order.getIntValue("spec"));
	}
}
