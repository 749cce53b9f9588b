/*
 * Drives the product-stock endpoints under prostorage over HTTP after signIn and
 * seedProductAndWarehouses. Each test checks the result two ways: through the endpoints' own JSON
 * answers and by reading the tables directly with one. Most tests first delete the stock or
 * history rows of product 78301 that they count, so rows left by earlier runs do not shift the
 * totals. One lookup calls GlobalLogics.getProStorage directly instead of going through HTTP.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.common.GlobalLogics;

/** Product stock: stock in and out by kind, and a move is refused when the warehouse holds too little. */
public class ProStorageTest extends ErpSeed {

	/**
	 * Stock of product 78301 starts empty here. 20 go into warehouse 78201 as 生产入库 and 3 leave as
	 * 线上销售, leaving 17, so the kind alone decides whether K_COUNT rises or falls.
	 */
	@Test
	public void productStockGoesInAndOutByKind() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		sql("delete from t_sys_pro_kc where PRO_ID='78301'");
		assertEquals("1", get("prostorage/history_create?ticket=" + t + "&PRO_ID=78301&KC_TYPE=生产入库&KW_ID=78201&USER_ID=900001&K_COUNT=20"));
		assertEquals("1", get("prostorage/history_create?ticket=" + t + "&PRO_ID=78301&KC_TYPE=线上销售&KW_ID=78201&USER_ID=900001&K_COUNT=3"));
		JSONArray kc = JSONArray.parseArray(get("prostorage/get_all_kc_search?ticket=" + t + "&PRO_ID=78301&KW_ID=78201"));
		assertEquals(17, kc.getJSONObject(0).getIntValue("K_COUNT"));
		// Only the newest history row with KC_TYPE 71 is read, and that row is the one written by
		// the second call. The delete above clears only t_sys_pro_kc and leaves the history of
		// earlier runs, which this ordering skips.
		assertEquals("0", String.valueOf(one("select K_FLAG from t_sys_pro_kc_history where PRO_ID='78301' and KC_TYPE=71 order by CREATE_TIME desc limit 1")));
	}

	/** A warehouse is found by its name, also by one with an apostrophe. */
	@Test
	public void warehouseIsFoundByItsName() throws Exception {
		// The doubled quote is SQL escaping, so KW_NAME is stored with one apostrophe and must
		// match the Java string exactly.
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,FID,FACTID,CREATE_TIME) values('78203','ET Mum''s',1,1,'78203',1,now())");
		// getSingleKwId is called in process rather than over HTTP, and it has to find the id from
		// the name with its apostrophe.
		assertEquals("78203", GlobalLogics.getProStorage().getSingleKwId("ET Mum's"));
	}

	/** Stock goes in and is counted in a warehouse whose name has an apostrophe. */
	@Test
	public void stockGoesIntoAWarehouseWithAnApostrophe() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		// Unlike the previous test, this row also sets USER_ID to 900001, the same user that
		// history_create is called with below.
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,FID,FACTID,CREATE_TIME,USER_ID) values('78203','ET Mum''s',1,1,'78203',1,now(),'900001')");
		sql("delete from t_sys_pro_kc where PRO_ID='78301'");
		assertEquals("1", get("prostorage/history_create?ticket=" + t + "&PRO_ID=78301&KC_TYPE=生产入库&KW_ID=78203&USER_ID=900001&K_COUNT=4"));
		// The stock row carries its own copy of the warehouse name, apostrophe included.
		assertEquals("ET Mum's", one("select KW_NAME from t_sys_pro_kc where PRO_ID='78301' and KW_ID='78203'"));
	}

	/**
	 * With 5 in warehouse 78201, a move of 6 is refused with the answer 9. A move of exactly 5 is
	 * accepted, leaving 0 in 78201 and 5 in 78202.
	 */
	@Test
	public void moveNeedsEnoughStock() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		sql("delete from t_sys_pro_kc where PRO_ID='78301'");
		get("prostorage/history_create?ticket=" + t + "&PRO_ID=78301&KC_TYPE=生产入库&KW_ID=78201&USER_ID=900001&K_COUNT=5");
		String move = "prostorage/history_create?ticket=" + t + "&PRO_ID=78301&KC_TYPE=内部移库&KW_ID=78201&KW_ID_NEW=78202&USER_ID=900001&K_COUNT=";
		// The refused move comes first, so the later counts also show it moved nothing: 78201
		// still holds all 5 for the move that follows.
		assertEquals("9", get(move + "6"));
		assertEquals("1", get(move + "5"));
		assertEquals("0", String.valueOf(one("select K_COUNT from t_sys_pro_kc where PRO_ID='78301' and KW_ID='78201'")));
		assertEquals("5", String.valueOf(one("select K_COUNT from t_sys_pro_kc where PRO_ID='78301' and KW_ID='78202'")));
	}

	/**
	 * The history of 78301 is cleared and 20 go in. A report window 400 to 401 days ahead, which
	 * holds no history rows, must still show those 20 in its first day's ALL_COUNT.
	 */
	@Test
	public void reportOfFutureDaysStartsFromTheStock() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		sql("delete from t_sys_pro_kc_history where PRO_ID='78301'");
		get("prostorage/history_create?ticket=" + t + "&PRO_ID=78301&KC_TYPE=生产入库&KW_ID=78201&USER_ID=900001&K_COUNT=20");
		String from = LocalDate.now().plusDays(400).toString(), to = LocalDate.now().plusDays(401).toString();
		// PRO_CODE ETY selects the seeded product; the next line confirms this by its id.
		JSONObject pro = json(get("prostorage/data_get_report?ticket=" + t + "&PRO_CODE=ETY&START_TIME=" + from + "&END_TIME=" + to))
				.getJSONArray("DATAS").getJSONObject(0);
		assertEquals("78301", pro.getString("PRO_ID"));
		assertEquals(20, pro.getJSONArray("K_ALL_COUNT").getJSONObject(0).getIntValue("ALL_COUNT"));
	}
}
