/*
 * Checks the v2 dispatch, package plan, item, unit and supplier endpoints against rows seeded
 * before each test. seed signs in, runs seedBase and clears whatever an earlier run left under the
 * fixed contact name. A test can then create a dispatch order, find it by its generated code and
 * follow it into the package plan opened with it. The remaining tests read base data back,
 * including rows whose referenced unit or material is absent or deleted.
 */
package com.mirifen.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.beltabex.service.deliver.dao.PackagePlanDao;

/** v2 deliver and base data: a dispatch order opens its package plan; items, units and suppliers are read. */
public class DeliverBaseTest extends V2TestBase {

	private String ticket;

	@Before
	public void seed() throws Exception {
		ticket = signIn();
		seedBase();
		// Package plans and dispatch items are found through their dispatch rows, so those deletes
		// must run before the dispatch rows go; in the other order the subqueries would match
		// nothing and the old plan and item rows would stay.
		rows("delete from t_sys_kw where KW_ID='95002'", "insert into t_sys_kw(KW_ID,KW_NAME,FID,KF_FLAG,LEVEL,FACTID) values('95002','V2 Shop','95002',1,1,999)",
				"delete from erp_package_plan where ORDER_NO in (select DISPATCH_CODE from erp_storage_dispatch where CONTACT_NAME='V2 Contact')",
				"delete from erp_storage_dispatch_item where DISPATCH_ID in (select DISPATCH_ID from erp_storage_dispatch where CONTACT_NAME='V2 Contact')",
				"delete from erp_storage_dispatch where CONTACT_NAME='V2 Contact'");
	}

	@Test
	public void dispatchOrderOpensItsPackagePlan() throws Exception {
		assertTrue(postJson("v2_dispatch/createDispatch", ticket, "{\"dispatchType\":1,\"fromKw\":\"" + KW + "\",\"toKw\":\"95002\",\"billTime\":\"2026-12-03\","
				+ "\"pickupTime\":\"2026-12-03\",\"deliverTime\":\"2026-12-04\",\"contactName\":\"V2 Contact\",\"addr\":\"Road 9\","
				+ "\"dispatchItemList\":[{\"itemId\":\"" + ITEM + "\",\"estimateCount\":4,\"dispatchCount\":4}]}").getBooleanValue("success"));
		// The generated code is read from the stored row, found by the contact name that only this
		// test uses.
		String code = (String) one("select DISPATCH_CODE from erp_storage_dispatch where CONTACT_NAME='V2 Contact'");
		// The wide date range keeps the list filter from excluding the new order, whatever its
		// bill day.
		JSONObject listed = find(call("v2_dispatch/getDispatchList?beginDate=2026-01-01&endDate=2099-12-31&code=" + code, ticket).getJSONArray("data"), "dispatchCode", code);
		assertEquals("待审核", listed.getString("statusName"));
		// toKwName is resolved from the shop row inserted in seed.
		assertEquals("V2 Shop", listed.getString("toKwName"));
		JSONObject dispatch = call("v2_dispatch/getDispatchByCode?code=" + code, ticket).getJSONObject("data");
		// unitName is resolved for the dispatched item rather than sent in the request.
		assertEquals("kg", dispatch.getJSONArray("dispatchItemList").getJSONObject(0).getString("unitName"));
		JSONObject plan = call("v2_packagePlan/getPackagePlan?code=" + code, ticket).getJSONObject("data");
		assertEquals("3", plan.getString("sourceType"));
		// The plan reached by the code and the plan attached to the dispatch must be the same row;
		// packagePalnId is spelled as the endpoint returns it.
		assertEquals(plan.getString("packagePalnId"), dispatch.getJSONObject("packagePlan").getString("packagePalnId"));
	}

	@Test
	public void packagePlanRemovedByIdIsGone() throws Exception {
		rows("delete from erp_package_plan where PACKAGE_PALN_ID in ('V2PP1','V2PP2')",
				"insert into erp_package_plan(PACKAGE_PALN_ID,ORDER_NO,STATUS) values('V2PP1','V2-PP1',1),('V2PP2','V2-PP2',1)");
		// Calls the DAO directly rather than over HTTP, and asserts on the result of commit().
		assertTrue(new PackagePlanDao().deletePackagePlanById("V2PP1").commit().success());
		assertEquals(0L, one("select count(*) from erp_package_plan where PACKAGE_PALN_ID='V2PP1'"));
		// The second row surviving shows the delete matched on the id alone.
		assertEquals(1L, one("select count(*) from erp_package_plan where PACKAGE_PALN_ID='V2PP2'"));
	}

	@Test
	public void baseDataIsReadFromItsRows() throws Exception {
		JSONObject item = call("v2_item/getItemById?itemId=" + ITEM, ticket).getJSONObject("data");
		assertEquals("V2 Milk", item.getString("name"));
		assertEquals("kg", item.getString("unit"));
		// %20 encodes the space in the name filter.
		assertTrue(find(call("v2_item/getItemList?WL_NAME=V2%20Milk", ticket).getJSONObject("data").getJSONArray("DATAS"), "WL_ID", ITEM) != null);
		assertEquals("kg", find(call("v2_unit/getUnitList", ticket).getJSONArray("data"), "unitId", "9501").getString("unitName"));
		JSONObject supplier = call("v2_supplier/getById?id=" + SUPPLIER, ticket).getJSONObject("data");
		assertEquals("V2 Supplier", supplier.getString("gysName"));
		// A code with no package plan answers with an error message instead of data.
		assertEquals("单号:V2-none不存在", call("v2_packagePlan/getPackagePlan?code=V2-none", ticket).getString("error_msg"));
	}

	@Test
	public void unitWhoseUpperIsGoneIsStillListed() throws Exception {
		// UPPER_UNIT_ID points at 9599, which this test never seeds, so the listing must not
		// depend on a matching upper row.
		rows("delete from erp_unit where UNIT_ID=9502", "insert into erp_unit(UNIT_ID,UPPER_UNIT_ID,UNIT_NAME,PROPORTION_QUANTITY) values(9502,9599,'box',1)");
		assertEquals("box", find(call("v2_unit/getUnitList", ticket).getJSONArray("data"), "unitId", "9502").getString("unitName"));
	}

	@Test
	public void supplierItemWhoseMaterialIsDeletedIsStillListed() throws Exception {
		// The material carries a DELETE_TIME yet stays linked to the supplier through
		// t_sys_gys_wl.
		rows("delete from t_sys_wl where WL_ID='95105'", "delete from t_sys_gys_wl where WL_ID='95105'",
				"insert into t_sys_wl(WL_ID,WL_TYPE,WL_CODE,WL_NAME,WL_DW,WL_TYPE_ID,UNIT_ID,SEAL_STATUS,PURCHASE_STATUS,DELETE_TIME) values('95105','原料','V2M5','V2 Old','kg',1,9501,'0','1','2026-12-01 10:00:00')",
				"insert into t_sys_gys_wl(GYS_ID,WL_ID) values('" + SUPPLIER + "','95105')");
		JSONObject supplier = call("v2_supplier/getById?id=" + SUPPLIER, ticket).getJSONObject("data");
		assertTrue(find(supplier.getJSONArray("supplierItemList"), "wlId", "95105") != null);
	}
}
