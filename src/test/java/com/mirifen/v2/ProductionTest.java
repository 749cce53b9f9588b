/*
 * Drives the v2 production endpoints over HTTP with a logged-in ticket: plans, BOMs, MRP, pick
 * orders, outbound passing, scrap and the stream report. Rows are seeded with SQL beforehand, and
 * assertions look at both the JSON answers and the stored rows. seed runs before every test and
 * clears the plans and BOM data tied to KW, ITEM and PRODUCT, so a test can create a plan or BOM
 * and then find it again with a simple query. newBomVersion and bomLine wrap the BOM create calls,
 * and several tests chain them: create a version, add lines, enable it, then plan against the
 * product. Each test deletes its own fixed ids and codes before inserting them, so reruns start
 * from the same state.
 */
package com.mirifen.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** v2 production: a production plan and a BOM, created and read back over HTTP. */
public class ProductionTest extends V2TestBase {

	private String ticket;

	@Before
	public void seed() throws Exception {
		ticket = signIn();
		seedBase();
		sql("delete from t_sys_plan_product where ITEM_ID=?", ITEM);
		sql("delete from t_sys_plan where KW_ID=?", KW);
		// BOM lines are found through their BOM rows, so they are deleted before
		// t_sys_product_bom; in the other order the subquery would match nothing.
		sql("delete from t_sys_product_bom_wl where BOM_ID in (select BOM_ID from t_sys_product_bom where PRO_ID=?)", PRODUCT);
		sql("delete from t_sys_product_bom where PRO_ID=?", PRODUCT);
		sql("delete from t_sys_product_bom_version where PRO_ID=?", PRODUCT);
	}

	@Test
	public void planCreatedIsReadBackByItsCode() throws Exception {
		assertTrue(postJson("v2_productionPlan/create", ticket, "{\"planTypeId\":2,\"beginDate\":\"2026-12-01\",\"endDate\":\"2026-12-02\",\"kwId\":\""
				+ KW + "\",\"departmentId\":9501,\"planItemList\":[{\"itemId\":\"" + ITEM + "\",\"proCount\":5}]}").getBooleanValue("success"));
		String code = (String) one("select PLAN_CODE from t_sys_plan where KW_ID=?", KW);
		// Plan codes start with a fixed prefix followed by the plan end date in compact form; the
		// part after the last underscore is not checked.
		assertTrue(code.startsWith("SCJH_20261202_"));
		JSONObject plan = call("v2_productionPlan/getByCode?code=" + code, ticket).getJSONObject("data");
		assertEquals("V2 Dept", plan.getString("departmentName"));
		assertEquals("待审核", plan.getString("statusName"));
		JSONObject line = plan.getJSONArray("planItemList").getJSONObject(0);
		assertEquals("V2 Milk", line.getString("itemName"));
		assertEquals("kg", line.getString("unitName"));
		// compareTo ignores BigDecimal scale, so 5 and 5.00 both pass where equals would not.
		assertEquals(0, new BigDecimal(5).compareTo(line.getBigDecimal("proCount")));
	}

	@Test
	public void planOfTwoLinesKeepsBoth() throws Exception {
		// seed clears plan lines only for ITEM, so any lines for PRODUCT are removed here as well.
		sql("delete from t_sys_plan_product where ITEM_ID=?", PRODUCT);
		assertTrue(postJson("v2_productionPlan/create", ticket, "{\"planTypeId\":2,\"beginDate\":\"2026-12-01\",\"endDate\":\"2026-12-02\",\"kwId\":\""
				+ KW + "\",\"departmentId\":9501,\"planItemList\":[{\"itemId\":\"" + ITEM + "\",\"proCount\":5},{\"itemId\":\"" + PRODUCT
				+ "\",\"proCount\":7}]}").getBooleanValue("success"));
		String code = (String) one("select PLAN_CODE from t_sys_plan where KW_ID=?", KW);
		// Both lines, one for ITEM and one for PRODUCT, must come back under the single plan code.
		assertEquals(2, call("v2_productionPlan/getByCode?code=" + code, ticket).getJSONObject("data").getJSONArray("planItemList").size());
	}

	@Test
	public void dailyPlanIsNotCreatedHere() throws Exception {
		// planTypeId 1 is refused by the create endpoint with an error message.
		JSONObject err = postJson("v2_productionPlan/create", ticket, "{\"planTypeId\":1,\"endDate\":\"2026-12-02\",\"kwId\":\"" + KW
				+ "\",\"departmentId\":9501,\"planItemList\":[]}");
		assertTrue(err.getString("error_msg").contains("暂不开放在这里创建日常计划"));
		// The refusal must come before anything is written, so no plan row exists for KW.
		assertEquals(0L, one("select count(*) from t_sys_plan where KW_ID=?", KW));
	}

	/**
	 * Creates a BOM version for PRODUCT and returns the BOM id the server made for it, looked up
	 * by product and name, so names must be unique within a test.
	 */
	private String newBomVersion(String name) throws Exception {
		assertTrue(postJson("v2_bom/createBomVersion", ticket, "{\"REMARK\":\"r\",\"VERSION_NAME\":\"" + name + "\",\"PRO_ID\":\"" + PRODUCT + "\"}")
				.getBooleanValue("success"));
		return (String) one("select BOM_ID from t_sys_product_bom where PRO_ID=? and BOM_NAME=?", PRODUCT, name);
	}

	/**
	 * Posts one BOM line of ITEM with the given count and batch loss ratio.
	 */
	private void bomLine(String bom, int count, int lossRatio) throws Exception {
		assertTrue(postJson("v2_bom/createItem", ticket, "{\"BOM_ID\":\"" + bom + "\",\"WL_ID\":\"" + ITEM + "\",\"WL_COUNT\":" + count
				+ ",\"BATCH_LOSS_RATIO\":" + lossRatio + "}").getBooleanValue("success"));
	}

	@Test
	public void bomLineCarriesItsLossAndAZeroLineRemovesIt() throws Exception {
		String bom = newBomVersion("V2 v1");
		bomLine(bom, 200, 5);
		JSONArray lines = call("v2_bom/getBomItemByBom?bomId=" + bom + "&itemTypeId=1", ticket).getJSONArray("data");
		assertEquals(1, lines.size());
		assertEquals("V2 Milk", lines.getJSONObject(0).getString("itemName"));
		// The loss ratio is applied as a percentage on top of the count: 200 * (1 + 5/100) = 210.
		assertEquals(0, new BigDecimal(210).compareTo(lines.getJSONObject(0).getBigDecimal("trueQuantity")));

		// Posting the same item again with a zero count removes the line rather than storing a
		// zero, so the list empties.
		bomLine(bom, 0, 0);
		assertEquals(0, call("v2_bom/getBomItemByBom?bomId=" + bom + "&itemTypeId=1", ticket).getJSONArray("data").size());
	}

	@Test
	public void enablingOneVersionDisablesTheOther() throws Exception {
		String first = newBomVersion("V2 v1");
		String second = newBomVersion("V2 v2");
		bomLine(first, 100, 0);
		bomLine(second, 120, 0);
		String firstVersion = (String) one("select BOM_VERSION_ID from t_sys_product_bom where BOM_ID=?", first);
		String secondVersion = (String) one("select BOM_VERSION_ID from t_sys_product_bom where BOM_ID=?", second);
		// A newly created version is not enabled, so nothing is listed before enableVersion is
		// called.
		assertEquals(0, call("v2_bom/getBomInfoByEnable?itemId=" + PRODUCT, ticket).getJSONArray("data").size());

		call("v2_bom/enableVersion?versionId=" + firstVersion, ticket);
		// Enabling the second version after the first must switch the first off, leaving the
		// product a single enabled BOM.
		call("v2_bom/enableVersion?versionId=" + secondVersion, ticket);
		JSONArray enabled = call("v2_bom/getBomInfoByEnable?itemId=" + PRODUCT, ticket).getJSONArray("data");
		assertEquals(1, enabled.size());
		assertEquals(second, enabled.getJSONObject(0).getString("bomId"));
		// The first version is disabled in its own row too, not only left out of the listing.
		assertEquals(0, one("select STATUS from t_sys_product_bom_version where BOM_VERSION_ID=?", firstVersion));
	}

	@Test
	public void rootComponentWithoutEnabledBomKeepsItsNeed() throws Exception {
		// 95104 gets no BOM of its own in this test, so MRP has nothing to expand it into.
		rows("delete from t_sys_wl where WL_ID='95104'",
				"insert into t_sys_wl(WL_ID,WL_TYPE,WL_CODE,WL_NAME,WL_DW,WL_TYPE_ID,UNIT_ID,SEAL_STATUS,BOM_STATUS) values('95104','半成品','V2S4','V2 Base','kg',2,9501,'0','1')");
		String bom = newBomVersion("V2 v1");
		// Each unit of PRODUCT needs 2 of 95104.
		assertTrue(postJson("v2_bom/createItem", ticket, "{\"BOM_ID\":\"" + bom + "\",\"WL_ID\":\"95104\",\"WL_COUNT\":2,\"TAG\":\"1\"}").getBooleanValue("success"));
		call("v2_bom/enableVersion?versionId=" + one("select BOM_VERSION_ID from t_sys_product_bom where BOM_ID=?", bom), ticket);
		assertTrue(postJson("v2_productionPlan/create", ticket, "{\"planTypeId\":2,\"beginDate\":\"2026-12-01\",\"endDate\":\"2026-12-02\",\"kwId\":\""
				+ KW + "\",\"departmentId\":9501,\"planItemList\":[{\"itemId\":\"" + PRODUCT + "\",\"proCount\":5}]}").getBooleanValue("success"));
		String code = (String) one("select PLAN_CODE from t_sys_plan where KW_ID=?", KW);
		JSONArray uses = call("v2_mrp/countMrp?productionPlanCode=" + code, ticket).getJSONObject("data").getJSONArray("mrpItemList").getJSONObject(0)
				.getJSONArray("mrpItemUseList");
		// The plan asks for 5 of PRODUCT at 2 each, so 95104 keeps a need of 5 * 2 = 10 instead of
		// being dropped.
		assertEquals(0, new BigDecimal(10).compareTo(find(uses, "useItemId", "95104").getBigDecimal("quantity")));
	}

	@Test
	public void failedReplaceKeepsTheOldMrp() throws Exception {
		// Only an MRP row is seeded for V2PL3 and this test creates no plan with that code, so the
		// replace is expected to fail.
		rows("delete from erp_mrp where MRP_ID='95423'",
				"insert into erp_mrp(MRP_ID,MRP_CODE,PLAN_CODE,PRODUCTION_DATE,CREATE_TIME,CREATE_USER_ID) values('95423','V2MRP3','V2PL3','2026-12-05','2026-12-05 10:00:00','900001')");
		// The answer is not checked; what matters is the state left in erp_mrp.
		call("v2_mrp/replaceMrp?productionPlanCode=V2PL3", ticket);
		// The old MRP must still be there and not soft-deleted by the failed replace.
		assertEquals("V2MRP3", one("select MRP_CODE from erp_mrp where PLAN_CODE='V2PL3' and DELETE_TIME is null"));
	}

	@Test
	public void planPickListPutsFinishedProductsLastAndTakesItemsOfATopLevelType() throws Exception {
		// Type 28 is seeded as a top-level root named for finished goods, with 95602 under it at
		// level 2, and 95601 is a separate top-level type. 95106 belongs to 95602 through
		// FOOT_WL_TYPE_ID and 95107 to 95601. The use rows make 95106 the upper line, with an
		// empty UPPER_USE_ID, and 95107 its child.
		rows("delete from t_sys_wl_type where WL_TYPE_ID in ('28','95601','95602')",
				"insert into t_sys_wl_type(WL_TYPE_ID,UPPER_ID,LEVEL,WL_TYPE_NAME) values('28','28',1,'V2 Finished'),('95601','95601',1,'V2 Raw'),('95602','28',2,'V2 Yogurts')",
				"delete from t_sys_wl where WL_ID in ('95106','95107')",
				"insert into t_sys_wl(WL_ID,WL_TYPE,WL_CODE,WL_NAME,WL_DW,WL_TYPE_ID,FOOT_WL_TYPE_ID,UNIT_ID,SEAL_STATUS) values"
						+ "('95106','成品','V2P6','V2 Kefir','kg',3,'95602',9501,'0'),('95107','原料','V2M7','V2 Sugar','kg',1,'95601',9501,'0')",
				"delete from erp_mrp where MRP_ID='95425'", "delete from erp_mrp_item where MRP_ID='95425'", "delete from erp_mrp_item_use where MRP_ITEM_ID='95426'",
				"insert into erp_mrp(MRP_ID,MRP_CODE,PLAN_CODE,PRODUCTION_DATE,CREATE_TIME,CREATE_USER_ID) values('95425','V2MRP5','V2PL5','2026-12-05','2026-12-05 10:00:00','900001')",
				"insert into erp_mrp_item(MRP_ID,MRP_ITEM_ID,ITEM_ID,ITEM_NAME,PLAN_QUANTITY,UNIT) values('95425','95426','95106','V2 Kefir',9,9501)",
				"insert into erp_mrp_item_use(MRP_ITEM_ID,USE_ID,USE_ITEM_ID,USE_ITEM_NAME,QUANTITY,UPPER_USE_ID) values('95426','95427','95106','V2 Kefir',9,''),('95426','95428','95107','V2 Sugar',4,'95427')");
		JSONArray list = call("v2_mrp/getPlanPickListByMrpCode?code=V2MRP5", ticket).getJSONArray("data");
		// Both items are listed: the finished product reached through its subtype, and the raw
		// material whose own type is top level.
		assertEquals(2, list.size());
		assertEquals("95107", list.getJSONObject(0).getString("useItemId"));
		// Although 95106 is the upper use row, it comes last because its type falls under type 28.
		assertEquals("95106", list.getJSONObject(1).getString("useItemId"));
	}

	@Test
	public void otherProductionModulesAnswerFromTheirRows() throws Exception {
		// Each module gets a header, plus a line where it has lines, tied to the same plan code
		// V2PL1, item 95101 and house 95001, so every read below finds data.
		rows("delete from erp_production_feed where FEED_ID='95401'", "delete from erp_production_feed_item where FEED_ID='95401'",
				"insert into erp_production_feed(FEED_ID,FEED_CODE,PLAN_CODE,FEED_TIME,CREATE_TIME,FACTID,DEPARTMENT_ID,FEED_USER_ID,CREATE_USER_ID) values('95401','V2FD1','V2PL1','2026-12-05 10:00:00','2026-12-05 10:00:00',1,'9501','900001','900001')",
				"insert into erp_production_feed_item(FEED_ID,FEED_ITEM_ID,ITEM_ID,ITEM_NAME,QUANTITY,UNIT_ID) values('95401','95402','95101','V2 Milk',8,9501)",
				"delete from erp_production_outof where OUT_CODE='V2OF1'", "delete from erp_production_outof_item where OUT_CODE='V2OF1'",
				"insert into erp_production_outof(OUT_CODE,PLAN_CODE,STATUS,CREATE_TIME,FACTID,MACHINE_ID,MACHINE_NAME,CREATE_USER_ID,OUT_USER_ID) values('V2OF1','V2PL1',1,'2026-12-05 10:00:00',1,'95501','V2 Mixer','900001','900001')",
				"insert into erp_production_outof_item(OUT_CODE,OUT_ITEM_ID,ITEM_ID,ITEM_NAME,UNIT_ID,QUANTITY) values('V2OF1','95412','95101','V2 Milk',9501,2)",
				"delete from erp_mrp where MRP_ID='95421'", "delete from erp_mrp_item where MRP_ID='95421'",
				"insert into erp_mrp(MRP_ID,MRP_CODE,PLAN_CODE,PRODUCTION_DATE,CREATE_TIME,CREATE_USER_ID) values('95421','V2MRP1','V2PL1','2026-12-05','2026-12-05 10:00:00','900001')",
				"insert into erp_mrp_item(MRP_ID,MRP_ITEM_ID,ITEM_ID,ITEM_NAME,PLAN_QUANTITY,UNIT) values('95421','95422','95101','V2 Milk',9,9501)",
				"delete from erp_pick_material where MRP_CODE='V2MRP1'", "delete from erp_pick_material_item where PICK_ID='95431'",
				"insert into erp_pick_material(PICK_ID,PICK_CODE,MRP_CODE,HOUSE_ID,HOUSE_NAME,STATUS,IS_BACK,BILL_TYPE_ID,CREATE_TIME,BILL_TIME,PICK_USER_ID,CREATE_USER_ID) values('95431','V2PK1','V2MRP1','95001','V2 House',5,0,1,'2026-12-05 10:00:00','2026-12-05','900001','900001')",
				"insert into erp_pick_material_item(PICK_ID,PICK_ITEM_ID,ITEM_ID,ITEM_NAME,QUANTITY,UNIT_ID) values('95431','95432','95101','V2 Milk',9,9501)",
				"delete from t_sys_production_machine where MACHINE_ID='95501'",
				"insert into t_sys_production_machine(MACHINE_ID,MACHINE_NAME,MACHINE_TYPE,FACTID,CREATE_TIME) values('95501','V2 Mixer',1,1,'2026-12-05 10:00:00')",
				"delete from erp_production_scrap where SCRAP_ID='95441'", "delete from erp_production_scrap_item where SCRAP_ID='95441'",
				"insert into erp_production_scrap(SCRAP_ID,SCRAP_CODE,STATUS,FACTID,HOUSE_ID,EXECUTE_DATE,CREATE_TIME,CREATE_USER_ID,FIND_USER_ID) values('95441','V2SC1',1,1,'','2026-12-05','2026-12-05 10:00:00','900001','900001')",
				"insert into erp_production_scrap_item(SCRAP_ITEM_ID,SCRAP_ID,ITEM_ID,ITEM_NAME,QUANTITY,UNIT_ID) values('95442','95441','95101','V2 Milk',1,9501)",
				"delete from erp_production_step where STEP_ID='95451'",
				"insert into erp_production_step(STEP_ID,STEP_NAME,SORT,CREATE_TIME) values('95451','V2 Step',1,'2026-12-05 10:00:00')");

		JSONObject feed = call("v2_feed/getByCode?code=V2FD1", ticket).getJSONObject("data");
		// departmentName is resolved from DEPARTMENT_ID 9501 of the feed row.
		assertEquals("V2 Dept", feed.getString("departmentName"));
		assertEquals(1, feed.getJSONArray("feedItemList").size());
		// Empty date bounds must not filter the feed list down to nothing.
		assertEquals("V2FD1", call("v2_feed/getList?code=V2FD1&beginDate=&endDate=", ticket).getJSONArray("data").getJSONObject(0).getString("feedCode"));
		assertEquals("V2OF1", find(call("v2_outof/getOutOfList?createBeginDate=2026-12-05&createEndDate=2026-12-06", ticket).getJSONArray("data"), "outCode", "V2OF1").getString("outCode"));
		assertEquals("V2 Mixer", call("v2_outof/getOutOfByCode?outOfCode=V2OF1", ticket).getJSONObject("data").getString("machineName"));
		assertEquals("V2 Milk", call("v2_mrp/getMrpByCode?code=V2MRP1", ticket).getJSONObject("data").getJSONArray("mrpItemList").getJSONObject(0).getString("itemName"));
		assertTrue(find(call("v2_mrp/pullMrpMainList", ticket).getJSONArray("data"), "mrpCode", "V2MRP1") != null);
		assertEquals("等待出库", call("v2_pickMaterial/getPickMaterialList?mrpCode=V2MRP1", ticket).getJSONArray("data").getJSONObject(0).getString("statusName"));
		assertEquals("V2PK1", call("v2_pickMaterial/getPickMaterialByPickCode?pickCode=V2PK1", ticket).getJSONObject("data").getString("pickCode"));
		assertTrue(find(call("v2_production_machine/getMachineList", ticket).getJSONArray("data"), "machineName", "V2 Mixer") != null);
		// Begin and end are the same day, so the end bound must take in rows created during that
		// day.
		assertEquals("V2SC1", find(call("v2_production_scrap/getScrapList?createBeginTime=2026-12-05&createEndTime=2026-12-05", ticket).getJSONArray("data"), "scrapId", "95441").getString("scrapCode"));
		assertEquals(1, call("v2_production_scrap/getScrapByCode?scrapCode=V2SC1", ticket).getJSONObject("data").getJSONArray("scrapItemList").size());
		assertTrue(find(call("v2_pron_step/getList", ticket).getJSONArray("data"), "stepName", "V2 Step") != null);
		// Only the presence of data is checked for the flow result, not its content.
		assertTrue(call("v2_flow/getFlowResult?flowId=1&orgHouseId=" + KW + "&minMainPlanDate=2026-12-01&maxMainPlanDate=2026-12-31", ticket).containsKey("data"));
	}

	@Test
	public void approvedScrapWithoutLinesIsNotRemoved() throws Exception {
		// The scrap is seeded at STATUS 10, approved by this test's name, and with no item rows.
		rows("delete from erp_production_scrap where SCRAP_ID='95443'",
				"insert into erp_production_scrap(SCRAP_ID,SCRAP_CODE,STATUS,FACTID,HOUSE_ID,EXECUTE_DATE,CREATE_TIME) values('95443','V2SC2',10,1,'','2026-11-20','2026-11-20 10:00:00')");
		// The refusal comes back as a message in the answer rather than as data.
		assertTrue(call("v2_production_scrap/removeScrap?scrapCode=V2SC2", ticket).toString().contains("已经审核"));
		// DELETE_TIME must stay null on the scrap row.
		assertEquals(0L, one("select count(*) from erp_production_scrap where SCRAP_ID='95443' and DELETE_TIME is not null"));
	}

	@Test
	public void pickMaterialOrderOpensAStorageWorkForItsHouse() throws Exception {
		// Storage works are found through the pick codes of earlier runs, so they are deleted
		// before the pick rows.
		rows("delete from erp_storage_work where TASK_SOURCE_CODE in (select PICK_CODE from erp_pick_material where MRP_CODE='V2MRP2')",
				"delete from erp_pick_material where MRP_CODE='V2MRP2'");
		assertTrue(postJson("v2_pickMaterial/createPickMaterial", ticket, "{\"mrpCode\":\"V2MRP2\",\"houseId\":\"" + KW
				+ "\",\"billTime\":\"2026-12-06\",\"billTypeId\":1,\"pickMaterialItemList\":[{\"itemId\":\"" + ITEM + "\",\"quantity\":9}]}").getBooleanValue("success"));
		JSONObject pick = call("v2_pickMaterial/getPickMaterialList?mrpCode=V2MRP2", ticket).getJSONArray("data").getJSONObject(0);
		// The house name is looked up from houseId, since the request does not send it.
		assertEquals("V2 House", pick.getString("houseName"));
		// The storage work is tied to the pick by its code and SOURCE_TYPE_ID 51, and opens on the
		// same house the pick names.
		assertEquals(KW, one("select ORG_HOUSE_ID from erp_storage_work where TASK_SOURCE_CODE=? and SOURCE_TYPE_ID=51", pick.getString("pickCode")));
		// An empty item list is refused with an error message.
		assertEquals("参数 :物品列表不正确", postJson("v2_pickMaterial/createPickMaterial", ticket, "{\"mrpCode\":\"V2MRP2\",\"houseId\":\"" + KW
				+ "\",\"pickMaterialItemList\":[]}").getString("error_msg"));
		// There is still one pick for V2MRP2, so the refused create wrote nothing.
		assertEquals(1, call("v2_pickMaterial/getPickMaterialList?mrpCode=V2MRP2", ticket).getJSONArray("data").size());
	}

	@Test
	public void pickMaterialPageTotalCountsTheRowsOfItsFilters() throws Exception {
		rows("delete from erp_pick_material where MRP_CODE='V2MRP6'",
				"insert into erp_pick_material(PICK_ID,PICK_CODE,MRP_CODE,HOUSE_ID,HOUSE_NAME,STATUS,IS_BACK,BILL_TYPE_ID,CREATE_TIME,BILL_TIME) values"
						+ "('95461','V2PK61','V2MRP6','95001','V2 House',5,0,1,'2026-12-05 10:00:00','2026-12-05'),('95462','V2PK62','V2MRP6','95001','V2 House',5,0,2,'2026-12-07 10:00:00','2026-12-07')");
		// Two picks share V2MRP6: bill type 1 created on the earlier day, bill type 2 created two
		// days later.
		JSONObject byType = call("v2_pickMaterial/getPickMaterialListPage?mrpCode=V2MRP6&billTypeId=1", ticket).getJSONObject("data");
		assertEquals(1, byType.getJSONArray("list").size());
		assertEquals(1, byType.getIntValue("total"));
		// The begin date falls between the two create times, so only the later pick passes.
		JSONObject fromDate = call("v2_pickMaterial/getPickMaterialListPage?mrpCode=V2MRP6&createBeginDate=2026-12-06", ticket).getJSONObject("data");
		assertEquals("V2PK62", fromDate.getJSONArray("list").getJSONObject(0).getString("pickCode"));
		// total counts the rows left by the filters, not every pick of the MRP code.
		assertEquals(1, fromDate.getIntValue("total"));
		// With no filter beyond the MRP code, both picks count.
		assertEquals(2, call("v2_pickMaterial/getPickMaterialListPage?mrpCode=V2MRP6", ticket).getJSONObject("data").getIntValue("total"));
	}

	@Test
	public void passedOutboundOfAPickOrderSavesThePickedQuantity() throws Exception {
		rows("delete from erp_pick_material where MRP_CODE='V2MRP4'");
		assertTrue(postJson("v2_pickMaterial/createPickMaterial", ticket, "{\"mrpCode\":\"V2MRP4\",\"houseId\":\"" + KW
				+ "\",\"billTime\":\"2026-12-06\",\"billTypeId\":1,\"pickMaterialItemList\":[{\"itemId\":\"" + ITEM + "\",\"quantity\":9}]}").getBooleanValue("success"));
		String pickCode = (String) one("select PICK_CODE from erp_pick_material where MRP_CODE='V2MRP4'");
		// Inventory and rack rows are removed before the house row they point to; then house 95004
		// is recreated with rack V2R4.
		rows("delete from t_sys_outbound where OUTBOUND_ID='V2OB4'", "delete from t_sys_outbound_item where OUTBOUND_ID='V2OB4'",
				"delete from erp_storage_inventory where KW_ID='95004'", "delete from t_sys_kw_rack where KW_ID='95004'", "delete from t_sys_kw where KW_ID='95004'",
				"insert into t_sys_kw(KW_ID,KW_NAME,FID,KF_FLAG,LEVEL,FACTID) values('95004','V2 Line','95004',1,1,999)",
				"insert into t_sys_kw_rack(RACK_ID,RACK_NAME,KW_ID,RACK_CODE,STATUS) values('V2R4','V2R4','95004','V2R4',1)");
		// The outbound points back at the pick through SOURCE_CODE and SOURCE_CODE_TYPE 51, the
		// same source type used by the pick's storage work.
		sql("insert into t_sys_outbound(OUTBOUND_ID,CREATE_TIME,OUTBOUND_TIME,KW_ID,STATUS,OUTBOUND_TYPE,SOURCE_CODE,SOURCE_CODE_TYPE,IS_BACK) values('V2OB4','2026-12-06 10:00:00','2026-12-06 10:00:00','95004',1,1,?,51,0)", pickCode);
		// Stock of 10 on the rack covers the outbound line of 4 for the same item, rack and
		// production date.
		rows("insert into t_sys_outbound_item(OUTBOUND_ITEM_ID,OUTBOUND_ID,ITEM_ID,ITEM_NAME,OUTBOUND_COUNT,ITEM_UNIT,RACK_ID,PRODUCTION_DATE) values('95334','V2OB4','95101','V2 Milk',4,9501,'V2R4','2026-12-01')",
				"insert into erp_storage_inventory(INVENTORY_ID,PRODUCTION_DATE,KW_ID,PRO_ID,RACK_ID,UNIT_ID,INVENTORY) values('V2INV4','2026-12-01','95004','95101','V2R4',9501,10)");
		// Passing the outbound must write its count back onto the pick line as the picked
		// quantity.
		assertTrue(call("v2_outbound/passOutbound?id=V2OB4", ticket).getBooleanValue("success"));
		assertEquals(0, new BigDecimal(4).compareTo((BigDecimal) one("select i.TRUE_QUANTITY from erp_pick_material_item i join erp_pick_material p on p.PICK_ID=i.PICK_ID where p.PICK_CODE=?", pickCode)));
	}

	@Test
	public void streamReportNetsInAgainstOutOnlyForOutProductionItems() throws Exception {
		// 95103 is flagged IS_OUT_PRODUCTION. Its rows of 10 (SUM_TYPE 1) and 3 (SUM_TYPE 2) share
		// the queried pickup day, 4 (SUM_TYPE 1) lies two days later, and a row of 5 for item
		// 95101 is on the queried day.
		rows("delete from t_sys_wl where WL_ID='95103'",
				"insert into t_sys_wl(WL_ID,WL_TYPE,WL_CODE,WL_NAME,WL_DW,WL_TYPE_ID,UNIT_ID,SEAL_STATUS,IS_OUT_PRODUCTION) values('95103','原料','V2M3','V2 Cream','kg',1,9501,'0',1)",
				"delete from erp_stream_item where KW_ID='95001'",
				"insert into erp_stream_item(STREAM_ITEM_CODE,STREAM_CODE,KW_ID,ITEM_ID,QUANTITY,SUM_TYPE,PICKUP_TIME,PRODUCTION_DATE) values"
						+ "('V2ST1','V2S1','95001','95103',10,1,'2026-12-05','2026-12-04'),('V2ST2','V2S2','95001','95103',3,2,'2026-12-05','2026-12-04'),"
						+ "('V2ST3','V2S3','95001','95103',4,1,'2026-12-07','2026-12-04'),('V2ST4','V2S4','95001','95101',5,1,'2026-12-05','2026-12-04')");
		JSONArray report = call("v2_tranStream/getStreamReport?itemId=95103&kwId=" + KW + "&pickupTime=2026-12-05", ticket).getJSONArray("data");
		assertEquals(1, report.size());
		// The single line nets the two same-day rows, 10 - 3 = 7; the later row of 4 is left out
		// by the pickupTime filter.
		assertEquals(0, new BigDecimal(7).compareTo(report.getJSONObject(0).getBigDecimal("quantity")));
		// The same query for ITEM must return no rows, since the report is limited to
		// out-production items.
		assertEquals(0, call("v2_tranStream/getStreamReport?itemId=" + ITEM + "&kwId=" + KW + "&pickupTime=2026-12-05", ticket).getJSONArray("data").size());
	}
}
