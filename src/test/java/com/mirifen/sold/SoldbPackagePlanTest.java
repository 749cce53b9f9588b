/*
 * Builds a dispatch order through v2_dispatch/createDispatch and checks the package plan that
 * v2_packagePlan/getPackagePlan returns for it. The test seeds package material types with spec
 * and product conditions, a validity flag and materials, plus package configs of source type 3. It
 * then asserts the chosen type, count and material count, and the spec that both getPackageType
 * and getDispatchByCode report. clean runs before and after the test, removing SOLDB types, type-3
 * configs and the dispatch rows found by their contact name.
 */
package com.mirifen.sold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.v2.V2TestBase;

/**
 * A dispatch order's package plan takes the package type whose conditions (spec, product) score best
 * among the valid types, the spec that needs the fewest boxes among the configs of its source type,
 * and the type's materials times the box count.
 */
public class SoldbPackagePlanTest extends V2TestBase {

	/**
	 * All four tables are keyed by TYPE_ID, so one SOLDB prefix clears each test type and its
	 * conditions.
	 */
	private static final String[] TYPE_TABLES = { "t_sys_package_material_type", "t_sys_package_material_spec", "t_sys_package_material_product", "t_sys_package_material" };

	@After
	public void clean() throws Exception {
		for (String t : TYPE_TABLES)
			sql("delete from " + t + " where TYPE_ID like 'SOLDB%'");
		// Every config of TYPE 3 is removed, not only the test's, so only the two configs inserted
		// below are in play.
		sql("delete from t_sys_package_config where TYPE=3");
		// Plan items and dispatch items are deleted before the rows their subqueries look up,
		// because each subquery depends on the dispatch and plan rows still being present.
		rows("delete from erp_package_plan_item where PACKAGE_PALN_ID in (select PACKAGE_PALN_ID from erp_package_plan where ORDER_NO in (select DISPATCH_CODE from erp_storage_dispatch where CONTACT_NAME='SOLDB Contact'))",
				"delete from erp_package_plan where ORDER_NO in (select DISPATCH_CODE from erp_storage_dispatch where CONTACT_NAME='SOLDB Contact')",
				"delete from erp_storage_dispatch_item where DISPATCH_ID in (select DISPATCH_ID from erp_storage_dispatch where CONTACT_NAME='SOLDB Contact')",
				"delete from erp_storage_dispatch where CONTACT_NAME='SOLDB Contact'");
	}

	@Test
	public void dispatchPlanTakesTheBestScoringValidTypeAndFewestBoxes() throws Exception {
		String ticket = signIn();
		seedBase();
		// Clears leftovers of an earlier run before inserting.
		clean();
		// Warehouse 95002 is the dispatch's target (toKw) below.
		rows("delete from t_sys_kw where KW_ID='95002'", "insert into t_sys_kw(KW_ID,KW_NAME,FID,KF_FLAG,LEVEL,FACTID) values('95002','V2 Shop','95002',1,1,999)");
		// configs of source type 3 (dispatch): spec 3 needs 2 boxes for 4 units, spec 4 one box
		sql("insert into t_sys_package_config(PRICE,SPEC,TYPE) values(1,'3',3)");
		sql("insert into t_sys_package_config(PRICE,SPEC,TYPE) values(1,'4',3)");
		// SOLDB0 would score 2 but is switched off; SOLDB1 scores 2 (spec 4, product); SOLDB2 scores 0 (spec 3 misses, product hits)
		sql("insert into t_sys_package_material_type(TYPE_ID,TYPE_NAME,CREATE_TIME,VALID) values('SOLDB0','off','1999-01-01 00:00:00','0')");
		sql("insert into t_sys_package_material_type(TYPE_ID,TYPE_NAME,CREATE_TIME,VALID) values('SOLDB1','box4','2000-01-02 00:00:00','1')");
		sql("insert into t_sys_package_material_type(TYPE_ID,TYPE_NAME,CREATE_TIME,VALID) values('SOLDB2','box3','2000-01-01 00:00:00','1')");
		// Each type gets one spec condition and a product condition on ITEM, the item the dispatch
		// carries.
		for (String[] s : new String[][] { { "SOLDB0", "4" }, { "SOLDB1", "4" }, { "SOLDB2", "3" } }) {
			sql("insert into t_sys_package_material_spec(TYPE_ID,SPEC) values(?,?)", s[0], s[1]);
			sql("insert into t_sys_package_material_product(TYPE_ID,PRO_ID) values(?,?)", s[0], ITEM);
		}
		// Only SOLDB1 has a material: 2 of ITEM per box.
		sql("insert into t_sys_package_material(TYPE_ID,WL_ID,WL_NAME,WL_TYPE,WL_COUNT) values('SOLDB1',?,'V2 Milk','原料',2)", ITEM);

		// The dispatch carries 4 units of ITEM from KW to 95002.
		assertTrue(postJson("v2_dispatch/createDispatch", ticket, "{\"dispatchType\":1,\"fromKw\":\"" + KW + "\",\"toKw\":\"95002\",\"billTime\":\"2026-12-03\","
				+ "\"pickupTime\":\"2026-12-03\",\"deliverTime\":\"2026-12-04\",\"contactName\":\"SOLDB Contact\",\"addr\":\"Road 9\","
				+ "\"dispatchItemList\":[{\"itemId\":\"" + ITEM + "\",\"estimateCount\":4,\"dispatchCount\":4}]}").getBooleanValue("success"));
		// The contact name is the only handle on the new dispatch, so its code is looked up by it.
		String code = (String) one("select DISPATCH_CODE from erp_storage_dispatch where CONTACT_NAME='SOLDB Contact'");
		JSONObject plan = call("v2_packagePlan/getPackagePlan?code=" + code, ticket).getJSONObject("data");
		// The test expects SOLDB1 over the switched-off SOLDB0 and the lower-scoring SOLDB2, a
		// count of 2, and a first plan item with a wlCount of 2.
		assertEquals("SOLDB1", plan.getString("packageTypeId"));
		assertEquals(2, plan.getIntValue("count"));
		assertEquals(2, plan.getJSONArray("packagePlanItemList").getJSONObject(0).getIntValue("wlCount"));
		// The chosen type's spec, 4, is reported both by the type lookup and on the dispatch.
		assertEquals("4", call("v2_packagePlan/getPackageType?packageTypeId=SOLDB1", ticket).getString("data"));
		assertEquals("4", call("v2_dispatch/getDispatchByCode?code=" + code, ticket).getJSONObject("data").getString("spec"));
	}
}
