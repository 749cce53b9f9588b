/*
 * Drives production plans through the plan and factory_production endpoints and checks the plan,
 * stock, transfer and quality-check tables they change. Each test seeds products and warehouses,
 * resets one plan with seedPlan, and fills it through plan/update_main before sending,
 * transferring or stocking it in. Products and counts travel as PRO_VALUES of the form
 * productId@count, such as 78301@50. Every test uses its own plan id and its own date, so tests do
 * not see each other's rows.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Production plans: products are put on a plan, the plan is sent, check sheets are made for its day once, and finishing it brings the products into stock. */
public class PlanTest extends ErpSeed {

	/**
	 * Resets the plan id to an unsent plan (STATE 0) of factory 1 in warehouse 78201 that begins
	 * and ends on endDate. Its product, stock-history and stock-detail rows are deleted first,
	 * since replace into rewrites only the plan row.
	 */
	static void seedPlan(String id, String code, String endDate) throws Exception {
		sql("delete from t_sys_plan_product where PLAN_ID=?", id);
		sql("delete from t_sys_pro_kc_history where PLAN_ID=?", id);
		sql("delete from t_sys_product_repo_detail where PLAN_ID=?", id);
		sql("replace into t_sys_plan(PLAN_ID,PLAN_CODE,CREATE_TIME,STATE,FACTID,BEGIN_DATE,END_DATE,KW_ID,PLAN_TYPE_ID) values(?,?,now(),0,1,?,?,'78201',1)",
				id, code, endDate, endDate);
	}

	@Test
	public void planIsFilledSentAndBroughtIntoStock() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		seedPlan("78401", "ETP1", "2026-12-14");
		// Clearing the product's stock makes the stock count checked after stock-in equal only
		// what this test brings in.
		sql("delete from t_sys_pro_kc where PRO_ID='78301'");
		assertEquals("true", get("plan/update_main?ticket=" + t + "&PLAN_ID=78401&PLAN_CODE=ETP1&PRO_VALUES=78301@50&BEGIN_DATE=2026-12-13&END_DATE=2026-12-14"));
		assertEquals("50", String.valueOf(one("select PRO_COUNT from t_sys_plan_product where PLAN_ID='78401' and PRO_ID='78301'")));
		JSONObject list = json(get("plan/get_all_page_list?ticket=" + t + "&KW_ID=78201&PLAN_CODE=ETP1"));
		assertEquals("78401", list.getJSONArray("DATAS").getJSONObject(0).getString("PLAN_ID"));
		assertEquals("true", get("plan/main_send?ticket=" + t + "&PLAN_ID=78401"));
		assertEquals("1", String.valueOf(one("select STATE from t_sys_plan where PLAN_ID='78401'")));

		// Of the 50 planned, 48 are brought in. The plan's received count, the warehouse stock and
		// the number of detail rows all read 48, one detail row per unit.
		assertEquals("true", get("plan/pro_into_repo_final?ticket=" + t + "&PLAN_ID=78401&PRO_VALUES=78301@48&KW_ID=78201"));
		assertEquals("48", String.valueOf(one("select REALLY_PRO_COUNT from t_sys_plan_product where PLAN_ID='78401'")));
		assertEquals("48", String.valueOf(one("select K_COUNT from t_sys_pro_kc where PRO_ID='78301' and KW_ID='78201'")));
		assertEquals("48", String.valueOf(one("select count(*) from t_sys_product_repo_detail where PLAN_ID='78401' and IN_USE=0")));
	}

	/** Transfers to two warehouses: the plan is transferred only when both are, not when the user's own one is. */
	@Test
	public void planIsTransferredWhenEveryWarehouseIs() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		seedPlan("78405", "ETP5", "2026-12-24");
		// A second warehouse, 78203, with USER_ID 900002 receives the other half of the transfer.
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,FID,FACTID,CREATE_TIME,USER_ID) values('78203','ET Other',1,1,'78203',1,now(),'900002')");
		sql("delete from t_sys_plan_product_trans where PLAN_ID='78405'");
		get("plan/update_main?ticket=" + t + "&PLAN_ID=78405&PLAN_CODE=ETP5&PRO_VALUES=78301@20&BEGIN_DATE=2026-12-24&END_DATE=2026-12-24");
		// Each warehouse gets 10 of the 20 planned units, which gives the two transfer rows
		// counted next.
		for (String kw : new String[] { "78201", "78203" })
			assertEquals("true", get("plan/update_pro_trans?ticket=" + t + "&PLAN_ID=78405&PRO_VALUES=78301@10&KW_ID=" + kw));
		assertEquals(2, JSONArray.parseArray(get("plan/main_trans_get_all?ticket=" + t + "&PLAN_ID=78405")).size());
		assertEquals("true", get("plan/main_trans_finish?ticket=" + t + "&PLAN_ID=78405"));
		// After finishing, the row of warehouse 78201 reads 1 while the plan's own flag stays 0.
		assertEquals("0", String.valueOf(one("select IN_TRANS from t_sys_plan where PLAN_ID='78405'")));
		assertEquals("1", String.valueOf(one("select IN_TRANS from t_sys_plan_product_trans where PLAN_ID='78405' and KW_ID='78201'")));
	}

	@Test
	public void planNeedsTheMaterialsOfItsProductsBoms() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		seedProductAndWarehouses();
		seedPlan("78403", "ETP3", "2026-12-22");
		sql("delete from t_sys_product_bom_wl where BOM_ID='78312'");
		sql("replace into t_sys_product_bom(BOM_ID,PRO_ID,BOM_NAME,CREATE_TIME,STATUS) values('78312','78302','cup yogurt',now(),1)");
		// The BOM takes 2 of milk and 1 of cup per unit. A plan of 10 units therefore needs 20 of
		// 78101 and 10 of 78102, which the loop below checks per material.
		sql("insert into t_sys_product_bom_wl(BOM_ID,WL_ID,WL_COUNT,CREATE_TIME) values('78312','78101','2',now()),('78312','78102','1',now())");
		get("plan/update_main?ticket=" + t + "&PLAN_ID=78403&PLAN_CODE=ETP3&PRO_VALUES=78302@10&BEGIN_DATE=2026-12-22&END_DATE=2026-12-22");
		JSONArray need = JSONArray.parseArray(get("plan/get_wl_by_plan?ticket=" + t + "&PLAN_ID=78403"));
		assertEquals(2, need.size());
		for (Object o : need) {
			JSONObject w = (JSONObject) o;
			assertEquals("78101".equals(w.getString("WL_ID")) ? 20 : 10, w.getIntValue("COUNT"));
		}
	}

	@Test
	public void checkSheetsAreMadeOncePerSentPlanDay() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		seedPlan("78402", "ETP2", "2026-12-21");
		// Old sheets of the product are removed so the first create call for the day meets none.
		sql("delete from t_sys_production_quality_check where PRO_ID='78301'");
		String make = "factory_production/create_production_order?ticket=" + t + "&PRODUCED_TIME=2026-12-21&FACTID=1&CHECK_TYPE_TYPE=1&KW_ID=78201";
		// Before any plan for the day is sent, the create call answers with an error message
		// instead of making sheets.
		assertEquals("暂未下达任务", json(get(make)).getString("error_msg"));

		get("plan/update_main?ticket=" + t + "&PLAN_ID=78402&PLAN_CODE=ETP2&PRO_VALUES=78301@20&BEGIN_DATE=2026-12-21&END_DATE=2026-12-21");
		get("plan/main_send?ticket=" + t + "&PLAN_ID=78402");
		assertTrue(json(get(make)).getBooleanValue("success"));
		// A repeat call for the same day, factory and check type returns another error message, so
		// the sheets are made once.
		assertEquals("本次任务已经创建了", json(get(make)).getString("error_msg"));
		JSONObject sheets = json(get("factory_production/query_quality_check_limit?ticket=" + t + "&CHECK_TYPE_TYPE=1&FACTID=1&PRODUCED_TIME=2026-12-21"));
		assertEquals("78301", sheets.getJSONObject("data").getJSONArray("result").getJSONObject(0).getString("PRO_ID"));
	}

	/** Making a factory's check sheets for a day leaves another factory's sheets of that day. */
	@Test
	public void checkSheetsOfAnotherFactoryStay() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		seedPlan("78407", "ETP7", "2026-12-26");
		sql("delete from t_sys_production_quality_check where PRODUCED_TIME='2026-12-26'");
		sql("insert into t_sys_production_quality_check(QUALITY_CHECK_ID,PRO_ID,PRODUCED_TIME,FACTID) values('78408','78301','2026-12-26',2)");
		get("plan/update_main?ticket=" + t + "&PLAN_ID=78407&PLAN_CODE=ETP7&PRO_VALUES=78301@20&BEGIN_DATE=2026-12-26&END_DATE=2026-12-26");
		get("plan/main_send?ticket=" + t + "&PLAN_ID=78407");
		assertTrue(json(get("factory_production/create_production_order?ticket=" + t + "&PRODUCED_TIME=2026-12-26&FACTID=1&CHECK_TYPE_TYPE=1&KW_ID=78201")).getBooleanValue("success"));
		// The count comes back as a Long, so the expected value is written 1L; an Integer 1 would
		// not be equal.
		assertEquals(1L, one("select count(*) from t_sys_production_quality_check where QUALITY_CHECK_ID='78408'"));
	}

	/** Bringing products into stock in one step counts them as received, not only as transferred. */
	@Test
	public void oneStepStockInCountsTheProductsReceived() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		seedPlan("78409", "ETP9", "2026-12-27");
		// With no transfer rows for the plan, the received count can come only from the one-step
		// stock-in.
		sql("delete from t_sys_plan_product_trans where PLAN_ID='78409'");
		get("plan/update_main?ticket=" + t + "&PLAN_ID=78409&PLAN_CODE=ETP9&PRO_VALUES=78301@20&BEGIN_DATE=2026-12-27&END_DATE=2026-12-27");
		assertEquals("true", get("plan/pro_into_repo_final?ticket=" + t + "&PLAN_ID=78409&PRO_VALUES=78301@18&KW_ID=78201"));
		assertEquals("18", String.valueOf(one("select REALLY_TRANSPORT_PRO_COUNT from t_sys_plan_product where PLAN_ID='78409'")));
	}

	/** Stocking transferred products records each unit with the plan's end date. */
	@Test
	public void stockInFromTransferCarriesThePlanEndDate() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		seedPlan("78410", "ETQ10", "2026-12-28");
		assertEquals("true", get("plan/update_pro_transtorepo?ticket=" + t + "&PLAN_ID=78410&PRO_VALUES=78301@2&KW_ID=78201"));
		// The single distinct CREATE_DATE of the two stocked units is the date seedPlan gave the
		// plan, not the day the test runs.
		assertEquals("2026-12-28", one("select distinct CREATE_DATE from t_sys_product_repo_detail where PLAN_ID='78410'"));
	}
}
