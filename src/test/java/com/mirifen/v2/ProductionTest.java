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
		sql("delete from t_sys_product_bom_wl where BOM_ID in (select BOM_ID from t_sys_product_bom where PRO_ID=?)", PRODUCT);
		sql("delete from t_sys_product_bom where PRO_ID=?", PRODUCT);
		sql("delete from t_sys_product_bom_version where PRO_ID=?", PRODUCT);
	}

	@Test
	public void planCreatedIsReadBackByItsCode() throws Exception {
		assertTrue(postJson("v2_productionPlan/create", ticket, "{\"planTypeId\":2,\"beginDate\":\"2026-12-01\",\"endDate\":\"2026-12-02\",\"kwId\":\""
				+ KW + "\",\"departmentId\":9501,\"planItemList\":[{\"itemId\":\"" + ITEM + "\",\"proCount\":5}]}").getBooleanValue("success"));
		String code = (String) one("select PLAN_CODE from t_sys_plan where KW_ID=?", KW);
		assertTrue(code.startsWith("SCJH_20261202_"));
		JSONObject plan = call("v2_productionPlan/getByCode?code=" + code, ticket).getJSONObject("data");
		assertEquals("V2 Dept", plan.getString("departmentName"));
		assertEquals("待审核", plan.getString("statusName"));
		JSONObject line = plan.getJSONArray("planItemList").getJSONObject(0);
		assertEquals("V2 Milk", line.getString("itemName"));
		assertEquals("kg", line.getString("unitName"));
		assertEquals(0, new BigDecimal(5).compareTo(line.getBigDecimal("proCount")));
	}

	@Test
	public void dailyPlanIsNotCreatedHere() throws Exception {
		JSONObject err = postJson("v2_productionPlan/create", ticket, "{\"planTypeId\":1,\"endDate\":\"2026-12-02\",\"kwId\":\"" + KW
				+ "\",\"departmentId\":9501,\"planItemList\":[]}");
		assertTrue(err.getString("error_msg").contains("暂不开放在这里创建日常计划"));
		assertEquals(0L, one("select count(*) from t_sys_plan where KW_ID=?", KW));
	}

	private String newBomVersion(String name) throws Exception {
		assertTrue(postJson("v2_bom/createBomVersion", ticket, "{\"REMARK\":\"r\",\"VERSION_NAME\":\"" + name + "\",\"PRO_ID\":\"" + PRODUCT + "\"}")
				.getBooleanValue("success"));
		return (String) one("select BOM_ID from t_sys_product_bom where PRO_ID=? and BOM_NAME=?", PRODUCT, name);
	}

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
		assertEquals(0, new BigDecimal(210).compareTo(lines.getJSONObject(0).getBigDecimal("trueQuantity")));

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
		assertEquals(0, call("v2_bom/getBomInfoByEnable?itemId=" + PRODUCT, ticket).getJSONArray("data").size());

		call("v2_bom/enableVersion?versionId=" + firstVersion, ticket);
		call("v2_bom/enableVersion?versionId=" + secondVersion, ticket);
		JSONArray enabled = call("v2_bom/getBomInfoByEnable?itemId=" + PRODUCT, ticket).getJSONArray("data");
		assertEquals(1, enabled.size());
		assertEquals(second, enabled.getJSONObject(0).getString("bomId"));
		assertEquals(0, one("select STATUS from t_sys_product_bom_version where BOM_VERSION_ID=?", firstVersion));
	}
}
