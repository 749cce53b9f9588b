/*
 * Covers material stock through the storage endpoints. The tests create a warehouse over HTTP and
 * receive purchase orders made by GysOrderTest.orderMaterials. They issue material out of a
 * receipt and write history rows whose kind moves stock in or out. Most tests first write their
 * warehouse rows with replace into and clear the material stock they count. Endpoint lists are
 * then compared with direct reads of t_sys_wl_kc, t_sys_order and t_sys_order_product. The private
 * waiting helper counts how often one order shows in the list of orders awaiting receipt.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Material stock: a warehouse made over HTTP receives a purchase order (partly) and issues material; stock, order state and lists follow. */
public class StorageTest extends ErpSeed {

	@Test
	public void purchaseIsReceivedAndMaterialIssued() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		String order = GysOrderTest.orderMaterials(t);
		// Stock of both materials is removed, along with any earlier ET Store and its user links.
		// The warehouse created next is then the only one with that name, and the lookup by name
		// finds a single id.
		sql("delete from t_sys_wl_kc where WL_ID in ('78101','78102')");
		sql("delete from t_sys_kw_user where KW_ID in (select KW_ID from t_sys_kw where KW_NAME='ET Store')");
		sql("delete from t_sys_kw where KW_NAME='ET Store'");
		// USER_ID=Tester is passed here, yet the check below expects the row to hold 900001, the
		// id of the signed-in user.
		assertEquals("true", get("storage/kw_create?ticket=" + t + "&KW_NAME=ET%20Store&KW_PEROID=7&USER_ID=Tester"));
		String kw = (String) one("select KW_ID from t_sys_kw where KW_NAME='ET Store'");
		assertEquals("900001", one("select USER_ID from t_sys_kw where KW_ID=?", kw));

		assertEquals("true", get("storage/save_inbound?ticket=" + t + "&ORDER_ID=" + order + "&KW_ID=" + kw
				+ "&KW_NAME=ET&INBOUND_TIME=2026-12-12&WL_IDS=78101,78102&WL_CODES=ETC1,ETC2&PRODUCTION_DATES=2026-12-01,2026-12-01"
				+ "&INBOUND_COUNTS=10,40&INBOUND_COUNT=0&KC_TYPE=采购入库&GYS_ID=78001&GYS_NAME=ET&OPERATE_USER_ID=900001&CREATE_USER_ID=900001"));
		assertEquals("2", String.valueOf(one("select INBOUND_STATE from t_sys_order where ORDER_ID=?", order)));
		assertEquals("40", String.valueOf(one("select RK_COUNT from t_sys_order_product where ORDER_ID=? and WL_ID='78102'", order)));
		JSONArray ins = json(get("storage/get_all_inbound_list?ticket=" + t + "&ORDER_ID=" + order)).getJSONArray("DATAS");
		assertEquals(1, ins.size());
		String inbound = ins.getJSONObject(0).getString("INBOUND_ID");

		// 4 of the 10 received of 78101 leave with OUTBOUND_TYPE 51, against the single receipt
		// found above. Stock of 78101 in the new warehouse falls to 10 - 4 = 6, and the issue list
		// names the type 生产出库.
		assertEquals("true", get("storage/save_outbound?ticket=" + t + "&WL_IDS=78101&KW_IDS=" + kw + "&INBOUND_IDS=" + inbound
				+ "&OUTBOUND_COUNTS=4&CREATE_USER_ID=900001&OPERATE_USER_ID=900001&OUTBOUND_TIME=2026-12-12&OUTBOUND_TYPE=51"
				+ "&ALREADY_OUTBOUND_COUNT=0&KW_NAMES=ET&CHANNEL_ID=&PROVINCE_ID=&CITY_ID=&DELIVER_ID=&GYS_IDS=78001&GYS_NAMES=ET"
				+ "&PRODUCTION_DATES=2026-12-01&OUTBOUND_MEMO=x"));
		JSONArray kc = JSONArray.parseArray(get("storage/get_all_kc_search?ticket=" + t + "&KW_ID=" + kw + "&WL_ID=78101"));
		assertEquals(6, kc.getJSONObject(0).getIntValue("K_COUNT"));
		JSONObject outs = json(get("storage/get_all_outbound_list?ticket=" + t + "&INBOUND_ID=" + inbound));
		assertEquals("生产出库", outs.getJSONArray("DATAS").getJSONObject(0).getString("OUTBOUND_TYPE_NAME"));
	}

	/**
	 * Material 78101 of the order goes in twice through history_create with the order id, first 6
	 * and then 4. After the first call the order has STATE 2 and appears twice in the waiting
	 * list; after the second call it appears once.
	 */
	@Test
	public void orderLinesWaitForReceiptUntilFullyIn() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		String order = GysOrderTest.orderMaterials(t);
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,FID,FACTID,CREATE_TIME) values('78201','ET Side',1,1,'78201',1,now())");
		String in = "storage/history_create?ticket=" + t + "&ORDER_ID=" + order + "&WL_ID=78101&KC_TYPE=采购入库&KW_ID=78201&USER_ID=900001&K_COUNT=";
		assertEquals("1", get(in + "6"));
		assertEquals("2", String.valueOf(one("select STATE from t_sys_order where ORDER_ID=?", order)));
		assertEquals(2, waiting(t, order));
		assertEquals("1", get(in + "4"));
		assertEquals(1, waiting(t, order));
	}

	/**
	 * Counts the entries of the waiting list whose ORDER_ID equals the order, so an order listed
	 * with two lines gives 2. Entries without ORDER_ID never match, because equals is called on
	 * the order string.
	 */
	private static int waiting(String t, String order) throws Exception {
		int n = 0;
		for (Object o : JSONArray.parseArray(get("gysorder/get_all_page_list_ruku?ticket=" + t)))
			n += order.equals(((JSONObject) o).getString("ORDER_ID")) ? 1 : 0;
		return n;
	}

	@Test
	public void stockHistoryKindDecidesTheDirection() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		sql("delete from t_sys_wl_kc where WL_ID='78101'");
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,FID,FACTID,CREATE_TIME) values('78201','ET Side',1,1,'78201',1,now())");
		// The stock row was deleted first, so 其他入库 brings it to 9 and 日常消耗 takes 2, leaving 7 in
		// warehouse 78201.
		assertEquals("1", get("storage/history_create?ticket=" + t + "&WL_ID=78101&KC_TYPE=其他入库&K_COUNT=9&KW_ID=78201&USER_ID=900001"));
		assertEquals("1", get("storage/history_create?ticket=" + t + "&WL_ID=78101&KC_TYPE=日常消耗&K_COUNT=2&KW_ID=78201&USER_ID=900001"));
		assertEquals("7", String.valueOf(one("select K_COUNT from t_sys_wl_kc where WL_ID='78101' and KW_ID='78201'")));
	}

	/** A second receipt of an order line adds to its received count. */
	@Test
	public void aSecondReceiptAddsToTheReceivedCount() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		String order = GysOrderTest.orderMaterials(t);
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,FID,FACTID,CREATE_TIME) values('78201','ET Side',1,1,'78201',1,now())");
		String in = "storage/save_inbound?ticket=" + t + "&ORDER_ID=" + order + "&KW_ID=78201&KW_NAME=ET&INBOUND_TIME=2026-12-12&WL_IDS=78101,78102&WL_CODES=ETC1,ETC2"
				+ "&PRODUCTION_DATES=2026-12-01,2026-12-01&INBOUND_COUNTS=4,40&KC_TYPE=采购入库&GYS_ID=78001&GYS_NAME=ET&OPERATE_USER_ID=900001&CREATE_USER_ID=900001&INBOUND_COUNT=";
		assertEquals("true", get(in + "0"));
		assertEquals("true", get(in + "1"));
		assertEquals("80", String.valueOf(one("select RK_COUNT from t_sys_order_product where ORDER_ID=? and WL_ID='78102'", order)));
	}

	/** A receipt of one material on two lines (two production dates) adds both lines to the stock there. */
	@Test
	public void aReceiptOfOneMaterialOnTwoLinesAddsBoth() throws Exception {
		String t = signIn();
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,FID,FACTID,CREATE_TIME) values('78201','ET Side',1,1,'78201',1,now())");
		sql("delete from t_sys_wl_kc where WL_ID='78101'");
		// Stock starts at 5 from this insert. Two lines of 78101 with different production dates,
		// 4 and 6, both add to it, giving 15. ORDER_ID is passed empty.
		sql("insert into t_sys_wl_kc(KC_ID,WL_ID,K_COUNT,KW_ID,KW_NAME) values('78301','78101',5,'78201','ET Side')");
		assertEquals("true", get("storage/save_inbound?ticket=" + t + "&ORDER_ID=&KW_ID=78201&KW_NAME=ET&INBOUND_TIME=2026-12-12&WL_IDS=78101,78101&WL_CODES=ETC1,ETC1"
				+ "&PRODUCTION_DATES=2026-12-01,2026-12-02&INBOUND_COUNTS=4,6&INBOUND_COUNT=0&KC_TYPE=采购入库&OPERATE_USER_ID=900001&CREATE_USER_ID=900001"));
		assertEquals("15", String.valueOf(one("select K_COUNT from t_sys_wl_kc where WL_ID='78101' and KW_ID='78201'")));
	}

	/** A warehouse whose users are all taken off keeps none of them; its name may hold an apostrophe. */
	@Test
	public void usersTakenOffAWarehouseLoseIt() throws Exception {
		String t = signIn();
		sql("delete from t_sys_kw_user where KW_ID in (select KW_ID from t_sys_kw where KW_NAME like 'ET Lee%')");
		sql("delete from t_sys_kw where KW_NAME like 'ET Lee%'");
		// %27 is an encoded apostrophe, so the stored name is ET Lee's, which the next query
		// matches with a doubled quote.
		assertEquals("true", get("storage/kw_create?ticket=" + t + "&KW_NAME=ET%20Lee%27s&KW_PEROID=7&USER_ID=Tester"));
		String kw = (String) one("select KW_ID from t_sys_kw where KW_NAME='ET Lee''s'");
		// The update passes an empty USER_ID, after which no row of t_sys_kw_user may be left for
		// the warehouse.
		assertEquals("true", get("storage/kw_update?ticket=" + t + "&KW_ID=" + kw + "&KW_NAME=ET%20Lee%27s&KW_PEROID=7&USER_ID="));
		assertEquals(0L, one("select count(*) from t_sys_kw_user where KW_ID=?", kw));
	}
}
